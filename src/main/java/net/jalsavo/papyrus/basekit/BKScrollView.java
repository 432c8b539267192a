package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.view.MotionEvent;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A UIScrollView with pull-to-refresh: dragging the content down past its top tells the delegate
 * that pulling began; on release it is told whether the pull went far enough (60 dp), and if so
 * it is asked to refresh.
 */
public class BKScrollView extends UIScrollView {
    private static final float PULL_TO_REFRESH_DISTANCE = 60;

    private boolean mPulling;

    public BKScrollView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = isDragging();
        boolean handled = super.onTouchEvent(event);
        // On release the spring back has not moved the content yet.
        float pulledDistance = -getContentInset().top - getContentOffset().y;

        Delegate delegate = getDelegate();
        if (delegate == null) {
            return handled;
        }
        if (isDragging() && !mPulling && pulledDistance > 0) {
            mPulling = true;
            delegate.scrollViewWillBeginPulling(this);
        }
        else if (wasDragging && !isDragging() && mPulling) {
            mPulling = false;
            boolean refresh = pulledDistance >= PULL_TO_REFRESH_DISTANCE * getResources().getDisplayMetrics().density;
            delegate.scrollViewDidEndPulling(this, refresh);
            if (refresh) {
                delegate.scrollViewDidRequestToRefresh(this);
            }
        }
        return handled;
    }
}
