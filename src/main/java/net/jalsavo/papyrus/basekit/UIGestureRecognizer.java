package net.jalsavo.papyrus.basekit;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;

import net.jalsavo.papyrus.sbml.Point;

/**
 * Base of the gesture recognizers. A UIView feeds its recognizers every touch inside it (also the
 * touches its subviews take); a subclass turns them into states, and Begin, Changed and Ended call
 * each target's action, a public method taking the recognizer.
 */
public class UIGestureRecognizer {

    public enum State {
        Possible, Begin, Changed, Ended, Cancelled, Failed
    }

    public interface Delegate {
        boolean gestureRecognizerShouldReceiveTouch(UIGestureRecognizer gestureRecognizer, MotionEvent touch);
    }

    private final ArrayList<Object> mTargets = new ArrayList<>();
    private final ArrayList<Method> mActions = new ArrayList<>();
    private Delegate mDelegate;
    private boolean mEnabled = true;
    private boolean mIgnoresTouches;
    private State mState = State.Possible;
    private View mView;
    private float mLocationX;
    private float mLocationY;

    public void addTargetWithAction(Object target, String action) {
        try {
            mActions.add(target.getClass().getMethod(action, UIGestureRecognizer.class));
            mTargets.add(target);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            reset();
            if (mState == State.Begin || mState == State.Changed) {
                setState(State.Cancelled);
            }
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public State getState() {
        return mState;
    }

    public View getView() {
        return mView;
    }

    void setView(View view) {
        mView = view;
    }

    /**
     * Where the last touch was, in the given view's coordinates (its scroll and transforms
     * included).
     */
    public Point getLocationInView(View view) {
        float[] point = { mLocationX, mLocationY };
        mapToWindow(mView, point);
        mapFromWindow(view, point);
        return new Point(point[0], point[1]);
    }

    /**
     * Called by the view with each touch, in the view's coordinates.
     */
    void touchEvent(MotionEvent event) {
        if (!mEnabled) {
            return;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIgnoresTouches = (mDelegate != null && !mDelegate.gestureRecognizerShouldReceiveTouch(this, event));
        }
        if (mIgnoresTouches) {
            return;
        }
        mLocationX = event.getX();
        mLocationY = event.getY();
        handleTouchEvent(event);
    }

    /**
     * Subclasses follow the touches here and report through setState.
     */
    protected void handleTouchEvent(MotionEvent event) {
    }

    /**
     * Subclasses drop what they track of the current touches.
     */
    protected void reset() {
    }

    protected void setState(State state) {
        mState = state;
        if (state == State.Begin || state == State.Changed || state == State.Ended) {
            for (int i = 0; i < mTargets.size(); i++) {
                try {
                    mActions.get(i).invoke(mTargets.get(i), this);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // A finished gesture is ready for the next one once its targets have seen the end.
        if (state == State.Ended || state == State.Cancelled || state == State.Failed) {
            mState = State.Possible;
        }
    }

    private static void mapToWindow(View view, float[] point) {
        view.getMatrix().mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        if (view.getParent() instanceof View) {
            View parent = (View)view.getParent();
            point[0] -= parent.getScrollX();
            point[1] -= parent.getScrollY();
            mapToWindow(parent, point);
        }
    }

    private static void mapFromWindow(View view, float[] point) {
        if (view.getParent() instanceof View) {
            View parent = (View)view.getParent();
            mapFromWindow(parent, point);
            point[0] += parent.getScrollX();
            point[1] += parent.getScrollY();
        }
        point[0] -= view.getLeft();
        point[1] -= view.getTop();
        Matrix inverse = new Matrix();
        if (view.getMatrix().invert(inverse)) {
            inverse.mapPoints(point);
        }
    }
}
