/*
 * Console command "app" that reports or changes the main controller's app identifier and installs
 * or uninstalls packages in its package storage. executeWithArgs reads the subcommand from index
 * 1, so at least two arguments are needed, and a missing or unknown subcommand yields the usage
 * text.
 */
package net.jalsavo.storebase;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusAppInfo;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.BKJsonParser;
import net.jalsavo.papyrus.basekit.NSArray;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.console.ShellCommand;

public class AppShellCommand extends ShellCommand
{
    @Override
    public String getCommand() {
        return "app";
    }

    @Override
    public String getHelp() {
        return "Usage: app id [APP_ID]\n" +
               "       app install {DATA_URL}\n" +
               "       app uninstall {APP_ID}\n";
    }

    @Override
    public String executeWithArgs(ArrayList<String> args) {
        String retval;

        if (args.size() > 1) {
            String subcommand = NSArray.<String>getStringAtIndex(args, 1);
            if (subcommand.equals("id")) {
                // With no further argument it reports the controller's identifier, or the shared
                // app info's app ID when the controller has none.
                if (args.size() == 2) {
                    if (mMainController.getIdentifier() != null) {
                        retval = mMainController.getIdentifier();
                    } else {
                        retval = PapyrusAppInfo.getSharedInfo().getAppID();
                    }
                } else {
                    String identifier = NSArray.<String>getStringAtIndex(args, 2);
                    // A null storage path is passed, and the command returns null, so it prints no
                    // text.
                    mMainController.setIdentifier(identifier, null);
                    retval = null;
                }
            } else if (subcommand.equals("install")) {
                if (args.size() > 2) {
                    String dataURL = NSArray.<String>getStringAtIndex(args, 2);
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> plistData = (HashMap<String, Object>) BKJsonParser.parseDataURL(dataURL);
                    if (plistData != null) {
                        String packageIdentifier = NSDictionary.<String>getStringForKey(plistData, "id");
                        PapyrusPackage pkg = new PapyrusPackage(packageIdentifier, plistData);
                        mMainController.getPackageStorage().installPackage(pkg, false);
                    }
                }
                // Usage text is returned whether or not the install ran.
                retval = getHelp();
            } else if (subcommand.equals("uninstall")) {
                if (args.size() > 2) {
                    String packageIdentifier = NSArray.<String>getStringAtIndex(args, 2);
                    // Uninstall needs only the identifier, so the package is built with null data.
                    PapyrusPackage pkg = new PapyrusPackage(packageIdentifier, null);
                    mMainController.getPackageStorage().uninstallPackage(pkg);
                }
                retval = getHelp();
            } else {
                retval = getHelp();
            }
        } else {
            retval = getHelp();
        }
        return retval;
    }

    /**
     * Resolved once per command instance, at construction, from the app's root controller, which
     * this cast requires to be a MainViewBaseController.
     */
    protected MainViewBaseController mMainController = (MainViewBaseController) BKAppDelegate.getRootController();
}
