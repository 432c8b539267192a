package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.util.AttributeSet;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * BaseKit's view: a UIView with the few additions the object views share.
 */
public class BKView extends UIView {

    public BKView(Context context) {
        super(context);
    }

    public BKView(Context context, Rect frame) {
        super(context, frame);
    }

    public BKView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when the whole view is on screen inside its superviews (for example not scrolled out
     * of a scroll view, even partly).
     */
    public boolean isVisible() {
        android.graphics.Rect visibleRect = new android.graphics.Rect();
        return isShown() && getLocalVisibleRect(visibleRect)
                && visibleRect.width() == getWidth() && visibleRect.height() == getHeight();
    }
}
