package net.jalsavo.papyrus.basekit;

/**
 * What a scroll view delegate can ask of the scroll view that calls it.
 */
public interface UIScrollViewBase extends UIViewBase {
}
