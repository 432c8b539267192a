package net.jalsavo.papyrus;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A page view that scrolls its objects vertically when they reach below its bottom. Scroll
 * followers (views outside it) move with the scrolling. The keyboard's height is added below the
 * content, and the objects get it too (those marked to resize or move on the keyboard do).
 */
public class PapyrusSbmlScrollView extends PapyrusSbmlView {
    private boolean mScrollEnabled = true;
    private boolean mBounces;
    private float mKeyboardHeight;
    private float mLastTouchY;
    private boolean mDragging;
    private final ArrayList<PapyrusObjectView> mScrollFollowers = new ArrayList<>();

    public PapyrusSbmlScrollView(Context context, Rect frame) {
        super(context, frame);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public void setShowsScrollIndicator(boolean showsScrollIndicator) {
        setVerticalScrollBarEnabled(showsScrollIndicator);
    }

    public boolean showsScrollIndicator() {
        return isVerticalScrollBarEnabled();
    }

    /**
     * Bouncing lets a drag pull the content past its ends; it springs back when released.
     */
    public void setBounces(boolean bounces) {
        mBounces = bounces;
    }

    public boolean bounces() {
        return mBounces;
    }

    public void addScrollFollower(PapyrusObjectView objectView) {
        if (!mScrollFollowers.contains(objectView)) {
            mScrollFollowers.add(objectView);
        }
    }

    @Override
    public void applyKeyboardHeight(float keyboardHeight) {
        super.applyKeyboardHeight(keyboardHeight);
        mKeyboardHeight = keyboardHeight;
    }

    @Override
    public void resignKeyboardHeight() {
        super.resignKeyboardHeight();
        mKeyboardHeight = 0;
        scrollTo(0, getClampedScrollY(getScrollY()));
    }

    //----------------------------------------------------------------------------------------------

    @Override
    protected int computeVerticalScrollRange() {
        int contentHeight = getHeight();
        for (PapyrusObjectView objectView : getObjectViews()) {
            contentHeight = Math.max(contentHeight, objectView.getBottom());
        }
        return contentHeight + (int)mKeyboardHeight;
    }

    private int getClampedScrollY(float scrollY) {
        return (int)Math.max(0, Math.min(scrollY, computeVerticalScrollRange() - getHeight()));
    }

    /**
     * A vertical move past the touch slop starts a drag when the content can scroll.
     */
    private boolean trackDragging(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouchY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && mScrollEnabled
                && computeVerticalScrollRange() > getHeight()
                && Math.abs(event.getY() - mLastTouchY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mLastTouchY = event.getY();
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDragging(event);
    }

    /**
     * A drag scrolls; touches that are no drag go up to the superviews as taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (trackDragging(event)) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                float scrollY = getScrollY() + mLastTouchY - event.getY();
                int clampedScrollY = getClampedScrollY(scrollY);
                scrollTo(0, mBounces ? (int)(clampedScrollY + (scrollY - clampedScrollY) / 2) : clampedScrollY);
                mLastTouchY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                scrollTo(0, getClampedScrollY(getScrollY()));
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        for (PapyrusObjectView follower : mScrollFollowers) {
            follower.setTranslationY(-scrollY);
        }
    }

    @Override
    public void release() {
        super.release();
        mScrollFollowers.clear();
    }
}
