package net.jalsavo.papyrus.basekit;

/**
 * UIKit's geometry types that the sbml package does not have.
 */
public class UIGeometry {

    /**
     * Insets of each edge, in the same units as frames.
     */
    public static class UIEdgeInsets {
        public float top;
        public float left;
        public float bottom;
        public float right;

        public UIEdgeInsets(float top, float left, float bottom, float right) {
            this.top = top;
            this.left = left;
            this.bottom = bottom;
            this.right = right;
        }
    }
}
