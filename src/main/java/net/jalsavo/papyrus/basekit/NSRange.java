package net.jalsavo.papyrus.basekit;

/**
 * A run of indexes, as NSRange. A location of NSNotFound means "not found".
 */
public class NSRange {
    public static final long NSNotFound = 2147483646L;

    public long location;
    public long length;

    public NSRange(long location, long length) {
        this.location = location;
        this.length = length;
    }

    /**
     * The index just past the range.
     */
    public long getMax() {
        return location + length;
    }
}
