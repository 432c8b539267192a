package net.jalsavo.papyrus.basekit;

/**
 * BaseKit's placement and direction types.
 */
public class BKGeometry {

    /**
     * Where content that is fitted inside a view sits in the room left over.
     */
    public enum BKGravity {
        Center, Top, Bottom, Left, Right
    }

    public enum BKDirection {
        Up, Down, Left, Right
    }
}
