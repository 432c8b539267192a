package net.jalsavo.papyrus.basekit;

/**
 * Helpers on plain arrays.
 */
public class ArrayUtils {
    /**
     * The array itself, or the fallback for null.
     */
    public static <T> T[] safeArray(T[] array, T[] fallback) {
        return (array != null) ? array : fallback;
    }
}
