package net.jalsavo.papyrus.basekit;

import java.io.File;
import java.util.Date;

/**
 * File-system helpers on paths, as NSFileManager.
 */
public class BKFileManager {
    public static boolean fileExistsAtPath(String path) {
        return new File(path).exists();
    }

    public static boolean directoryExistsAtPath(String path) {
        return new File(path).isDirectory();
    }

    /**
     * The entry names of the directory, or null when it is not one.
     */
    public static String[] getContentsOfDirectoryAtPath(String path) {
        return new File(path).list();
    }

    public static Date getModifiedDateAtPath(String path) {
        return new Date(new File(path).lastModified());
    }

    /**
     * Removes the file, or the directory with everything in it.
     */
    public static boolean removeItemAtPath(String path) {
        return removeFile(new File(path));
    }

    private static boolean removeFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeFile(child);
            }
        }
        return file.delete();
    }
}
