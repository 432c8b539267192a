package net.jalsavo.papyrus;

import java.io.File;

import net.jalsavo.papyrus.basekit.BKFileManager;
import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * An article's files prepared for reading are kept under the app's cache folder, in
 * getCachePath().
 */
public class PapyrusArticle {
    public static String getCachePath() {
        return new File(UIApplication.getSharedApplication().getCacheDir(), "articles").getPath();
    }

    /**
     * Drops every article's prepared files.
     */
    public static void discardAllCache() {
        BKFileManager.removeItemAtPath(getCachePath());
    }
}
