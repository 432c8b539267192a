package net.jalsavo.papyrus.basekit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * NSArray-like helpers on ArrayList.
 */
public class NSArray {
    public static <T> ArrayList<T> getArrayWithObjects(T[] objects) {
        return new ArrayList<>(Arrays.asList(objects));
    }

    /**
     * The list itself, or an empty one for null.
     */
    public static <T> ArrayList<T> safeArray(ArrayList<T> array) {
        return (array != null) ? array : new ArrayList<T>();
    }

    /**
     * The element when the index is inside the list and the element is a String, else null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getStringAtIndex(ArrayList<?> array, int index) {
        Object value = (index >= 0 && index < array.size()) ? array.get(index) : null;
        return (value instanceof String) ? (T)value : null;
    }

    public static <T> T getLastObject(ArrayList<T> array) {
        return array.isEmpty() ? null : array.get(array.size() - 1);
    }

    public static <T> void removeLastObject(ArrayList<T> array) {
        if (!array.isEmpty()) {
            array.remove(array.size() - 1);
        }
    }

    public static <T extends Comparable<? super T>> ArrayList<T> getSortedArray(Collection<T> objects) {
        ArrayList<T> sorted = new ArrayList<>(objects);
        Collections.sort(sorted);
        return sorted;
    }
}
