package net.jalsavo.papyrus.basekit;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * What every BaseKit view answers, whatever Android class it extends (UIView, UIImageView,
 * UIWebView). UIView.setFrame(View, Rect) goes through setFrame for these views.
 */
public interface UIViewBase {
    void setFrame(Rect frame);
    Rect getFrame();
    boolean handleBackPressed(boolean animated);
    void release();
}
