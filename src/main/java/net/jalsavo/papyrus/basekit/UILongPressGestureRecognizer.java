/*
 * Long-press detection on top of UIGestureRecognizer's touch feed. A down posts a delayed Begin on
 * the view; moving too far or lifting before it fires removes it. Once the press has begun, moves
 * become Changed and the lift becomes Ended.
 */
package net.jalsavo.papyrus.basekit;

import android.view.MotionEvent;

/**
 * Recognizes a finger held still (within 10 units) for 500 ms: Begin then, Changed as it moves
 * afterwards, and Ended when it lifts.
 */
public class UILongPressGestureRecognizer extends UIGestureRecognizer {
    private static final long MINIMUM_PRESS_DURATION = 500;
    private static final float ALLOWABLE_MOVEMENT = 10;

    private float mDownX;
    private float mDownY;

    /**
     * Posted to the view's message queue, so Begin runs on the UI thread without any touch event.
     */
    private final Runnable mBeginRunnable = new Runnable() {
        @Override
        public void run() {
            setState(State.Begin);
        }
    };

    @Override
    protected void handleTouchEvent(MotionEvent event) {
        // Read before any state change, so each case sees the state from before this event.
        boolean began = (getState() == State.Begin || getState() == State.Changed);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                getView().postDelayed(mBeginRunnable, MINIMUM_PRESS_DURATION);
                break;
            case MotionEvent.ACTION_MOVE:
                if (began) {
                    setState(State.Changed);
                }
                else if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > ALLOWABLE_MOVEMENT) {
                    // Removes the pending Begin, so this touch can no longer become a long press.
                    reset();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed first, so a pending Begin cannot fire after the finger has lifted.
                reset();
                if (began) {
                    setState(State.Ended);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                if (began) {
                    setState(State.Cancelled);
                }
                break;
        }
    }

    @Override
    protected void reset() {
        // There is no view yet when setEnabled(false) resets a recognizer that was never added to
        // one.
        if (getView() != null) {
            getView().removeCallbacks(mBeginRunnable);
        }
    }
}
