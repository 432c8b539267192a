/*
 * Holds distinct indexes in a TreeSet, so enumeration runs in ascending order. The range factory
 * fills it with each index from location up to, but not including, getMax.
 */
package net.jalsavo.papyrus.basekit;

import java.util.TreeSet;

/**
 * A sorted set of indexes, as NSIndexSet.
 */
public class IndexSet {
    public interface EnumerateHandler {
        void run(int index, BooleanPtr stop);
    }

    private final TreeSet<Integer> mIndexes = new TreeSet<>();

    public static IndexSet getIndexSetWithIndexesInRange(NSRange range) {
        IndexSet indexSet = new IndexSet();
        for (long index = range.location; index < range.getMax(); index++) {
            indexSet.mIndexes.add((int)index);
        }
        return indexSet;
    }

    /**
     * In ascending order, until the handler sets stop.
     */
    public void enumerateIndexesUsingBlock(EnumerateHandler handler) {
        // One stop flag is shared by every call and is checked after each one, so the index whose
        // handler sets it is still the last one handled.
        BooleanPtr stop = new BooleanPtr();
        for (int index : mIndexes) {
            handler.run(index, stop);
            if (stop.value) {
                break;
            }
        }
    }
}
