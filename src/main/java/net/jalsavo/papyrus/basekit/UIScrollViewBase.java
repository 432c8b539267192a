package net.jalsavo.papyrus.basekit;

import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Size;

/**
 * What a scroll view delegate can ask of the scroll view that calls it.
 */
public interface UIScrollViewBase extends UIViewBase {
    Point getContentOffset();
    void setContentOffset(Point contentOffset);
    Size getContentSize();
    float getZoomScale();
}
