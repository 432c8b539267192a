package net.jalsavo.papyrus.basekit;

/**
 * Text layout constants.
 */
public class NSText {

    /**
     * Horizontal alignment of text.
     */
    public enum NSTextAlignment {
        Left
    }
}
