package net.jalsavo.papyrus;

import java.io.File;

import net.jalsavo.papyrus.basekit.BKFileManager;
import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * A book's files unpacked for reading are kept under the app's cache folder, in getCachePath().
 */
public class PapyrusBook {
    public static String getCachePath() {
        return new File(UIApplication.getSharedApplication().getCacheDir(), "books").getPath();
    }

    /**
     * Drops every book's unpacked files.
     */
    public static void discardAllCache() {
        BKFileManager.removeItemAtPath(getCachePath());
    }
}
