/*
 * Mutable float frame; the Size constructor puts it at the origin, and size() returns a new Size.
 */
package net.jalsavo.papyrus.sbml;

/**
 * A frame in points: origin (x, y) and size (width, height).
 */
public class Rect {
    public float x;
    public float y;
    public float width;
    public float height;

    public Rect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(Size size) {
        this(0, 0, size.width, size.height);
    }

    public Size size() {
        return new Size(width, height);
    }

    /**
     * Left and top edges are inside, right and bottom are not: (0,0,10,10) contains (0,0) but not
     * (10,5).
     */
    public boolean contains(Point point) {
        return point.x >= x && point.x < x + width && point.y >= y && point.y < y + height;
    }
}
