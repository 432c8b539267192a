/*
 * Handles the console's "catalog" command by dispatching on the second argument. The subcommands
 * reset, reload or refresh the main view controller or the one it presents, or report a catalog
 * directory path. The controller is taken once from the app delegate's root at construction, so
 * the command must be created after that root exists. Subcommands aimed at a presented controller
 * act only when its identifier matches the given app ID, and path queries always read the
 * "MainApp" catalog. Unknown or missing options return the usage text, and the action subcommands
 * return null.
 */
package net.jalsavo.storebase;

import java.util.ArrayList;

import net.jalsavo.papyrus.PapyrusCatalog;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.NSArray;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.console.ShellCommand;
import net.jalsavo.papyrus.store.StoreCatalog;

public class CatalogShellCommand extends ShellCommand
{
    /**
     * Root controller cast at construction; every subcommand works either on it or on the
     * controller it currently presents.
     */
    protected MainViewBaseController mMainController;

    public CatalogShellCommand()
    {
        super();
        mMainController = (MainViewBaseController)BKAppDelegate.getRootController();
    }

    /**
     * Index 0 holds the command word and is never read, index 1 selects the subcommand and index
     * 2, when present, names an app. For example "catalog reload X" reloads the presented
     * controller only if its identifier equals X, and does nothing otherwise.
     */
    public String executeWithArgs(final ArrayList<String> args)
    {
        if (args.size() > 1) {
            String opt = NSArray.getStringAtIndex(args, 1);
            if (opt.equals("reset")) {
                if (args.size() > 2) {
                    MainViewBaseController controller = (MainViewBaseController)mMainController.getPresentedViewController();
                    String appId = NSArray.getStringAtIndex(args, 2);
                    // The app ID is mapped to a catalog identifier under "MainApp", and that
                    // catalog is used only when a new app view has to be presented.
                    String identifier = PapyrusCatalog.getIdentifierForAppID(appId, "MainApp");
                    StoreCatalog catalog = mMainController.getMainStore().getCatalogForIdentifier(identifier);

                    // A match resets the already presented app in place. Otherwise the app's
                    // catalog is presented, even when another controller is showing.
                    if ((controller != null) && controller.getIdentifier().equals(NSArray.getStringAtIndex(args, 2)))
                        controller.resetMainApp();
                    else
                        mMainController.presentAppViewController(catalog);
                }
                else {
                    // Without an app ID the main controller itself is reset.
                    mMainController.resetMainApp();
                }
            }
            else if (opt.equals("reload")) {
                if (args.size() > 2) {
                    MainViewBaseController controller = (MainViewBaseController)mMainController.getPresentedViewController();

                    if ((controller != null) && controller.getIdentifier().equals(NSArray.getStringAtIndex(args, 2))) {
                        // Both steps run only on a matching controller; a mismatched or absent one
                        // is left untouched.
                        controller.reloadCatalogResources();
                        controller.reloadCatalogView();
                    }
                }
                else {
                    mMainController.reloadCatalogResources();
                    mMainController.reloadCatalogView();
                }
            }
            else if (opt.equals("update")) {
                if (args.size() > 2) {
                    MainViewBaseController controller = (MainViewBaseController)mMainController.getPresentedViewController();

                    if ((controller != null) && controller.getIdentifier().equals(NSArray.getStringAtIndex(args, 2)))
                        controller.updateCatalogView();
                }
                else {
                    mMainController.updateCatalogView();
                }
            }
            else if (opt.equals("path")) {
                StoreCatalog catalog = mMainController.getMainStore().getCatalogForIdentifier("MainApp");
                // A missing path type becomes an empty string, which matches no branch and so
                // yields the help text.
                String pathType = (args.size() > 2) ? NSArray.getStringAtIndex(args, 2) : "";

                if (pathType.equals("resource")) {
                    // The last component of the file path is dropped to get its directory. With a
                    // fourth argument, one more level is dropped when the main controller has an
                    // identifier, and the argument is then appended as the new last component.
                    String path = NSString.getStringByDeletingLastPathComponent(catalog.getCatalog().getResourcePath());

                    if (args.size() > 3) {
                        if (mMainController.getIdentifier() != null)
                            path = NSString.getStringByDeletingLastPathComponent(path);

                        path = NSString.getStringByAppendingPathComponent(path, NSArray.getStringAtIndex(args, 3));
                    }

                    return path;
                }
                else if (pathType.equals("bundle")) {
                    String path = NSString.getStringByDeletingLastPathComponent(catalog.getCatalog().getAssetPath());

                    if (args.size() > 3) {
                        if (mMainController.getIdentifier() != null)
                            path = NSString.getStringByDeletingLastPathComponent(path);

                        path = NSString.getStringByAppendingPathComponent(path, NSArray.getStringAtIndex(args, 3));
                    }

                    // Unlike the resource and data branches, the bundle result goes through one
                    // more append onto an empty base before it is returned.
                    return NSString.getStringByAppendingPathComponent("", path);
                }
                else if (pathType.equals("data")) {
                    String path = NSString.getStringByDeletingLastPathComponent(catalog.getCatalog().getDataPath());

                    if (args.size() > 3) {
                        if (mMainController.getIdentifier() != null)
                            path = NSString.getStringByDeletingLastPathComponent(path);

                        path = NSString.getStringByAppendingPathComponent(path, NSArray.getStringAtIndex(args, 3));
                    }

                    return path;
                }
                else {
                    return getHelp();
                }
            }
            else {
                return getHelp();
            }
        }
        else {
            return getHelp();
        }

        // Reached only after reset, reload or update, so those subcommands print nothing.
        return null;
    }

    public String getCommand()
    {
        return "catalog";
    }

    /**
     * The usage lines are joined with newlines into one string, which is also the result for any
     * bad input.
     */
    public String getHelp()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Usage: catalog reset [APP_ID]\n");
        builder.append("       catalog reload [APP_ID]\n");
        builder.append("       catalog update [APP_ID]\n");
        builder.append("       catalog path resource [APP_ID]\n");
        builder.append("       catalog path bundle [APP_ID]\n");
        builder.append("       catalog path data [APP_ID]\n");

        return builder.toString();
    }
}
