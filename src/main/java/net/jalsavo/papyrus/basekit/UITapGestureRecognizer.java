/*
 * Counts taps from raw touch events and sets the state to Ended once the count reaches the
 * required number. Each down starts a tap and clears the failure flag, a second finger or a move
 * beyond the touch slop fails it, and an up counts it unless it failed or was held past the
 * long-press timeout. The count starts again after too long a gap between taps, on cancel, on a
 * failed tap, and in reset.
 */
package net.jalsavo.papyrus.basekit;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Recognizes a number of taps in a row (1 by default): each a short press that stays within the
 * touch slop, the next one starting within the double-tap timeout. Ends once, after the last tap.
 */
public class UITapGestureRecognizer extends UIGestureRecognizer {
    private int mNumberOfTapsRequired = 1;
    private int mTapCount;
    private boolean mFailed;
    private float mDownX;
    private float mDownY;
    private long mLastTapTime;

    public void setNumberOfTapsRequired(int numberOfTaps) {
        mNumberOfTapsRequired = numberOfTaps;
    }

    @Override
    protected void handleTouchEvent(MotionEvent event) {
        ViewConfiguration configuration = ViewConfiguration.get(getView().getContext());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The gap runs from the previous tap's up to this down: if the timeout were 300
                // ms, a down 400 ms later starts counting afresh.
                if (mTapCount > 0 && event.getEventTime() - mLastTapTime > ViewConfiguration.getDoubleTapTimeout()) {
                    mTapCount = 0;
                }
                mFailed = false;
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mFailed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > configuration.getScaledTouchSlop()) {
                    mFailed = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A failed or overlong press breaks the series, so the earlier taps are dropped as
                // well.
                if (mFailed || event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
                    mTapCount = 0;
                    break;
                }
                mTapCount++;
                mLastTapTime = event.getEventTime();
                if (mTapCount == mNumberOfTapsRequired) {
                    // Cleared before Ended is set, so the next series counts from zero.
                    mTapCount = 0;
                    setState(State.Ended);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTapCount = 0;
                break;
        }
    }

    @Override
    protected void reset() {
        mTapCount = 0;
    }
}
