package net.jalsavo.papyrus.basekit;

/**
 * Text layout constants.
 */
public class NSText {

    /**
     * Horizontal alignment of text; Natural follows the writing direction.
     */
    public enum NSTextAlignment {
        Left, Center, Right, Natural
    }
}
