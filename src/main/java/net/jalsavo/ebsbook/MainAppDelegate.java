/*
 * Extends the book app delegate with Firebase Analytics event and screen logging, a one-time
 * install referrer lookup on first launch, and cleanup of auxiliary catalog databases after a
 * version change. Launch creates the analytics instance first and then runs the superclass launch.
 * The referrer lookup happens only if that launch succeeds and the launched flag is still unset. A
 * referrer result goes to the inherited URL handler as if the app had been opened from a link.
 */
package net.jalsavo.ebsbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.jalsavo.bookapp.BookAppDelegate;
import net.jalsavo.papyrus.basekit.BKFileManager;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.InstallReferrerHelper;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIApplication;
import net.jalsavo.papyrus.store.MainStore;
import net.jalsavo.papyrus.store.StoreCatalog;

public class MainAppDelegate extends BookAppDelegate {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public boolean applicationDidFinishLaunching(UIApplication application, Intent intent) {
        // Set before the superclass launch, so sendEventLogForCategory and trackScreenForName,
        // which use it without a null check, find it ready even if they are called during that
        // launch.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        if (super.applicationDidFinishLaunching(application, intent)) {
            SharedPreferences prefs = BaseKit.getDefaultPreferences();
            // The flag is written right after the referrer request starts, not in its callback, so
            // the lookup is tried once per install even if no result ever arrives.
            if (! prefs.getBoolean("MainAppDelegate.Launched", false)) {
                InstallReferrerHelper.getInstallReferrer(new RunBlock() {
                    @Override
                    public void run(Object result) {
                        // A result the URL helper cannot parse gives null, and then nothing is
                        // opened.
                        Uri url = NSURL.getURLWithString((String) result);
                        if (url != null) {
                            // Hands the referrer URL to the inherited link handler, with null as
                            // the third argument.
                            MainAppDelegate.super.applicationOpenURL(application, url, null);
                        }
                    }
                });
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("MainAppDelegate.Launched", true);
                editor.commit();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void sendEventLogForCategory(String category, String action, String label, Number value) {
        // Example: category "book" with action "open" gives "book_open". Null parts go through
        // safeString first. A hyphen becomes an underscore: Firebase takes letters, digits and
        // underscores alone in an event's name.
        String eventName = String.format("%s_%s", NSString.safeString(category), NSString.safeString(action)).replace('-', '_');
        Bundle params = new Bundle();
        if (label != null) {
            params.putString("label", label);
        }
        if (value != null) {
            params.putDouble("value", value.doubleValue());
        }
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void trackScreenForName(String screenName) {
        // "screen_view" is Firebase's standard screen event, with the name carried in the
        // "screen_name" parameter.
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        mFirebaseAnalytics.logEvent("screen_view", params);
    }

    @Override
    protected void applicationDidChangeFromBundleVersion(UIApplication application, String bundleVersion) {
        super.applicationDidChangeFromBundleVersion(application, bundleVersion);

        // Runs when compareVersion of the previous bundle version against VERSION_NAME gives zero
        // or less; the store obtained here is released once both catalogs are done.
        if (NSString.compareVersion(bundleVersion, BuildConfig.VERSION_NAME) <= 0) {
            MainStore mainStore = MainStore.getMainStore();
            removeAuxiliaryDatabaseForCatalogNamed(mainStore, "MainApp");
            removeAuxiliaryDatabaseForCatalogNamed(mainStore, "Default");
            MainStore.releaseMainStore(mainStore);
        }
    }

    /**
     * Deletes auxiliary.sqlite in the named catalog's data folder if it exists, then reloads the
     * catalog either way.
     */
    private void removeAuxiliaryDatabaseForCatalogNamed(MainStore store, String catalogName) {
        StoreCatalog catalog = store.getCatalogForIdentifier(catalogName);
        String path = NSString.getStringByAppendingPathComponent(catalog.getDataPath(), "auxiliary.sqlite");
        if (BKFileManager.fileExistsAtPath(path)) {
            BKFileManager.removeItemAtPath(path);
        }
        catalog.reloadData();
    }
}
