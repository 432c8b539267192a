/*
 * Gives the app's package as one lazily created main bundle and reads the installed version name
 * from the package manager through the shared application.
 */
package net.jalsavo.papyrus.basekit;

import android.content.pm.PackageManager;

/**
 * The app's package, as the main NSBundle.
 */
public class NSBundle {
    private static NSBundle sMainBundle;

    public static synchronized NSBundle getMainBundle() {
        if (sMainBundle == null) {
            sMainBundle = new NSBundle();
        }
        return sMainBundle;
    }

    /**
     * The installed package's version name, for example "3.2.0".
     */
    public String getBundleVersion() {
        UIApplication app = UIApplication.getSharedApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package name, so this checked exception is rethrown
            // unchecked instead of returning a null version.
            throw new IllegalStateException(e);
        }
    }
}
