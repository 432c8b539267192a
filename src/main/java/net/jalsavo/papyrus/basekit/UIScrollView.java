/*
 * Touches reach this view in two ways. dispatchTouchEvent feeds the pinch detector, and both
 * onInterceptTouchEvent and onTouchEvent pass events to trackTouch, which scrolls through dragBy
 * while a drag lasts. On release, endDragging sets up the OverScroller, and mScrollStep advances
 * it one animation frame at a time until it finishes, then tells the delegate. Three flags share
 * the motion state: mDragging, mDecelerating and mAnimatingScroll. The scroll limits come from the
 * content size, the insets and the bounds, and zooming rewrites the content size.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

/**
 * A scroll view in the manner of UIKit. The subviews are the content, placed by their frames in
 * content coordinates; the content offset is the view's scroll position. Dragging scrolls (past an
 * edge at half speed when it bounces), a release flings, springs back or settles on a page, and a
 * pinch zooms the delegate's zoom view (scaled from its top-left corner) between the zoom limits.
 */
public class UIScrollView extends UIView implements UIScrollViewBase {

    /**
     * Zoom callbacks come only when getViewForZoomingInScrollView returns a view, which needs a
     * delegate. Most other callbacks are skipped while no delegate is set.
     */
    public interface Delegate {
        View getViewForZoomingInScrollView(UIScrollViewBase scrollView);
        void scrollViewDidScroll(UIScrollViewBase scrollView);
        void scrollViewWillBeginDragging(UIScrollViewBase scrollView);
        void scrollViewDidEndDragging(UIScrollViewBase scrollView, boolean willDecelerate);
        void scrollViewWillBeginDeceleration(UIScrollViewBase scrollView);
        void scrollViewDidEndDecelerating(UIScrollViewBase scrollView);
        void scrollViewDidEndScrollingAnimation(UIScrollViewBase scrollView);
        void scrollViewWillBeginZooming(UIScrollViewBase scrollView, View view);
        void scrollViewDidZoom(UIScrollViewBase scrollView);
        void scrollViewDidEndZooming(UIScrollViewBase scrollView, View view, float scale);
        void scrollViewWillBeginPulling(UIScrollViewBase scrollView);
        void scrollViewDidEndPulling(UIScrollViewBase scrollView, boolean refresh);
        void scrollViewDidRequestToRefresh(UIScrollViewBase scrollView);
    }

    // Set in initAttributes, which the UIView constructor calls before field initializers here
    // would run.
    private Delegate mDelegate;
    /**
     * The scrollable size, in the same units as the bounds. zoom overwrites it with the zoom
     * view's scaled size.
     */
    private Size mContentSize;
    private UIGeometry.UIEdgeInsets mContentInset;
    /**
     * The scale currently applied to the zoom view; the next pinch multiplies it.
     */
    private float mZoomScale;
    private float mMinimumZoomScale;
    private float mMaximumZoomScale;
    private boolean mPagingEnabled;
    private boolean mBounces;
    private boolean mBouncesZoom;

    /**
     * True from the moment a move passes the touch slop until the finger lifts or the touch is
     * cancelled.
     */
    private boolean mDragging;
    /**
     * Set when a release started a fling, a spring-back or a page settle; mScrollStep runs while
     * this or mAnimatingScroll is set.
     */
    private boolean mDecelerating;
    private boolean mAnimatingScroll;
    /**
     * The last touch position in this view's own coordinates, so the difference between two moves
     * is the finger's travel and scrolling does not change it.
     */
    private float mLastX;
    private float mLastY;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private ScaleGestureDetector mScaleDetector;
    /**
     * How far a finger must move, in pixels, before the move counts as a drag.
     */
    private int mTouchSlop;
    /**
     * In pixels per second. A slower release springs back, or settles on the nearest page when
     * paging is on.
     */
    private int mMinimumFlingVelocity;

    public UIScrollView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initAttributes() {
        super.initAttributes();
        mContentSize = new Size(0, 0);
        mContentInset = new UIGeometry.UIEdgeInsets(0, 0, 0, 0);
        // Both zoom limits start at 1, so a pinch changes nothing until the limits are set.
        mZoomScale = 1;
        mMinimumZoomScale = 1;
        mMaximumZoomScale = 1;
        mBounces = true;
        mBouncesZoom = true;
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

        // Slop and fling speed come from the system configuration, already scaled for the screen
        // density.
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mScroller = new OverScroller(getContext());
        mVelocityTracker = VelocityTracker.obtain();
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                View zoomView = getZoomView();
                if (zoomView == null) {
                    // Returning false makes the detector ignore this pinch, so onScale and
                    // onScaleEnd are not called for it.
                    return false;
                }
                mDelegate.scrollViewWillBeginZooming(UIScrollView.this, zoomView);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Bouncing zoom lets the pinch go past the limits; the end brings it back.
                zoom(mZoomScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), !mBouncesZoom);
                // Example: at scale 1, a step with factor 1.1 zooms to 1.1, and the next step
                // multiplies from there.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // The current scale is applied again with the limits, so a scale pinched past a
                // limit jumps back to it without animation. For example, with a maximum of 3, a
                // pinch that ends at 3.4 becomes 3.
                zoom(mZoomScale, detector.getFocusX(), detector.getFocusY(), true);
                mDelegate.scrollViewDidEndZooming(UIScrollView.this, getZoomView(), mZoomScale);
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    //-----------------------------
    // Content
    //-----------------------------

    public void setContentOffset(Point contentOffset) {
        // The cast truncates toward zero, so 10.7 scrolls to 10. scrollTo then reaches
        // onScrollChanged, and so the delegate.
        scrollTo((int)contentOffset.x, (int)contentOffset.y);
    }

    public Point getContentOffset() {
        return new Point(getScrollX(), getScrollY());
    }

    public void setContentSize(Size contentSize) {
        // Copied, so later changes to the caller's Size do not move the limits.
        mContentSize = new Size(contentSize.width, contentSize.height);
    }

    public void setContentInset(UIGeometry.UIEdgeInsets contentInset) {
        // Kept as given, so later changes to the caller's insets move the limits.
        mContentInset = contentInset;
    }

    public UIGeometry.UIEdgeInsets getContentInset() {
        return mContentInset;
    }

    /**
     * Scrolls as little as needed to show the rect (in content coordinates), within the content.
     */
    public void scrollRectToVisible(Rect rect, boolean animated) {
        Point offset = getContentOffset();
        Rect bounds = getBounds();
        float x = offset.x;
        float y = offset.y;
        // Each far edge is checked before the near edge, so a rect larger than the view shows its
        // top-left part. Example: bounds 300 wide, offset 0, rect x 400 and width 100 give x 200.
        if (rect.x + rect.width > x + bounds.width) x = rect.x + rect.width - bounds.width;
        if (rect.x < x) x = rect.x;
        if (rect.y + rect.height > y + bounds.height) y = rect.y + rect.height - bounds.height;
        if (rect.y < y) y = rect.y;
        // Clamped so the rect cannot take the offset beyond the content's limits.
        x = clamp(x, getMinimumOffsetX(), getMaximumOffsetX());
        y = clamp(y, getMinimumOffsetY(), getMaximumOffsetY());

        if (animated) {
            mScroller.startScroll(getScrollX(), getScrollY(), (int)x - getScrollX(), (int)y - getScrollY());
            mAnimatingScroll = true;
            // mScrollStep advances this animation frame by frame, and its last frame calls
            // scrollViewDidEndScrollingAnimation.
            postOnAnimation(mScrollStep);
        }
        else {
            setContentOffset(new Point(x, y));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mDelegate != null) {
            // Every change of offset reaches the delegate here: drags, animation frames, zooms and
            // setContentOffset.
            mDelegate.scrollViewDidScroll(this);
        }
    }

    //-----------------------------
    // Behaviour
    //-----------------------------

    public void setPagingEnabled(boolean pagingEnabled) {
        // With paging on, a release settles on a multiple of the view's width and height.
        mPagingEnabled = pagingEnabled;
    }

    public void setBounces(boolean bounces) {
        mBounces = bounces;
    }

    public boolean bounces() {
        return mBounces;
    }

    public void setBouncesZoom(boolean bouncesZoom) {
        mBouncesZoom = bouncesZoom;
    }

    public boolean bouncesZoom() {
        return mBouncesZoom;
    }

    public void setShowsHorizontalScrollIndicator(boolean shows) {
        setHorizontalScrollBarEnabled(shows);
    }

    public boolean showsHorizontalScrollIndicator() {
        return isHorizontalScrollBarEnabled();
    }

    public void setShowsVerticalScrollIndicator(boolean shows) {
        setVerticalScrollBarEnabled(shows);
    }

    public boolean isDragging() {
        return mDragging;
    }

    //-----------------------------
    // Zooming
    //-----------------------------

    /**
     * Zooms about the middle of the view, within the limits. Without a zoom view nothing happens.
     */
    public void setZoomScale(float zoomScale) {
        Rect bounds = getBounds();
        // The focus is the middle of the bounds, in this view's coordinates.
        zoom(zoomScale, bounds.width / 2, bounds.height / 2, true);
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    public void setMinimumZoomScale(float scale) {
        mMinimumZoomScale = scale;
    }

    public void setMaximumZoomScale(float scale) {
        mMaximumZoomScale = scale;
    }

    private View getZoomView() {
        return (mDelegate != null) ? mDelegate.getViewForZoomingInScrollView(this) : null;
    }

    /**
     * Scales the zoom view, makes the content its scaled size and keeps the focus point (in this
     * view's coordinates) over the same content.
     */
    private void zoom(float scale, float focusX, float focusY, boolean withinLimits) {
        View zoomView = getZoomView();
        if (zoomView == null) {
            return;
        }
        if (withinLimits) {
            scale = clamp(scale, mMinimumZoomScale, mMaximumZoomScale);
        }
        // Computed before mZoomScale is replaced, because it is the change relative to the old
        // scale.
        float ratio = scale / mZoomScale;
        Point offset = getContentOffset();
        // Read before the new scale is applied to the view.
        Rect frame = getFrameOfView(zoomView);

        mZoomScale = scale;
        // A pivot at the top-left corner keeps the content's origin fixed, which the offset
        // arithmetic below relies on.
        zoomView.setPivotX(0);
        zoomView.setPivotY(0);
        zoomView.setScaleX(scale);
        zoomView.setScaleY(scale);
        mContentSize = new Size(frame.width * scale, frame.height * scale);

        // Example: offset 0, focus 100 and ratio 2 put the content under the finger at 200, so an
        // offset of 100 keeps it under the focus.
        float x = (offset.x + focusX) * ratio - focusX;
        float y = (offset.y + focusY) * ratio - focusY;
        // The limits already use the new content size, because mContentSize was updated above.
        setContentOffset(new Point(clamp(x, getMinimumOffsetX(), getMaximumOffsetX()),
                                   clamp(y, getMinimumOffsetY(), getMaximumOffsetY())));
        mDelegate.scrollViewDidZoom(this);
    }

    //-----------------------------
    // Touches
    //-----------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isUserInteractionEnabled()) {
            // The detector sees every event before the subviews do, but only while user
            // interaction is enabled.
            mScaleDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A drag or pinch takes the touches from the subviews (they get a cancel).
        trackTouch(event);
        // Once this returns true, the following events of the gesture go to onTouchEvent.
        return mDragging || mScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackTouch(event);
        // True keeps the rest of the gesture coming here when no subview took the down.
        return true;
    }

    /**
     * Called from both intercept and onTouchEvent, so it follows the touches whether or not a
     * subview took them.
     */
    private void trackTouch(MotionEvent event) {
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing drops the samples of the last gesture, including the one just added, so
                // the down is added again.
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(event);
                // A touch stops a running deceleration or scrolling animation where it is.
                mScroller.forceFinished(true);
                mDecelerating = false;
                mAnimatingScroll = false;
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // During a pinch only the last position moves along, so a drag that follows the
                // pinch does not jump.
                if (mScaleDetector.isInProgress()) {
                    mLastX = x;
                    mLastY = y;
                    break;
                }
                // The slop is measured from the down position, because mLastX and mLastY only
                // advance while dragging. The first dragBy includes the whole distance: with slop
                // 8, a move of 10 scrolls by 10.
                if (!mDragging && Math.hypot(x - mLastX, y - mLastY) > mTouchSlop) {
                    mDragging = true;
                    if (mDelegate != null) {
                        mDelegate.scrollViewWillBeginDragging(this);
                    }
                }
                if (mDragging) {
                    // The offset moves against the finger: a finger moving 20 to the left raises
                    // the offset x by 20.
                    dragBy(mLastX - x, mLastY - y);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Units of 1000 give pixels per second. The values are negated because the
                    // content offset moves opposite to the finger.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    endDragging(-mVelocityTracker.getXVelocity(), -mVelocityTracker.getYVelocity());
                }
                break;
        }
    }

    private void dragBy(float dx, float dy) {
        Point offset = getContentOffset();
        float x = dragTo(offset.x, dx, getMinimumOffsetX(), getMaximumOffsetX());
        float y = dragTo(offset.y, dy, getMinimumOffsetY(), getMaximumOffsetY());
        setContentOffset(new Point(x, y));
    }

    private float dragTo(float offset, float delta, float min, float max) {
        float target = offset + delta;
        if (target >= min && target <= max) {
            // Within the limits the content follows the finger exactly.
            return target;
        }
        // Past an edge the content follows the finger at half speed, or not at all.
        return mBounces ? offset + delta / 2 : clamp(target, min, max);
    }

    /**
     * The velocity is that of the content offset, in units per second.
     */
    private void endDragging(float velocityX, float velocityY) {
        int x = getScrollX();
        int y = getScrollY();
        int minX = (int)getMinimumOffsetX();
        int maxX = (int)getMaximumOffsetX();
        int minY = (int)getMinimumOffsetY();
        int maxY = (int)getMaximumOffsetY();
        boolean decelerate;

        if (mPagingEnabled) {
            Rect bounds = getBounds();
            int pageX = (int)getPageOffset(x, velocityX, bounds.width, minX, maxX);
            int pageY = (int)getPageOffset(y, velocityY, bounds.height, minY, maxY);
            mScroller.startScroll(x, y, pageX - x, pageY - y);
            // A release already on a page gives false, so no frames are posted and no deceleration
            // callbacks follow.
            decelerate = (pageX != x || pageY != y);
        }
        else if (Math.hypot(velocityX, velocityY) > mMinimumFlingVelocity) {
            // Bouncing lets a fling overshoot by up to an eighth of the view, for example 50 on a
            // view 400 wide, before the scroller brings it back.
            int overX = mBounces ? (int)(getBounds().width / 8) : 0;
            int overY = mBounces ? (int)(getBounds().height / 8) : 0;
            mScroller.fling(x, y, (int)velocityX, (int)velocityY, minX, maxX, minY, maxY, overX, overY);
            decelerate = true;
        }
        else {
            // springBack returns true only when the offset lies outside the limits and it has
            // started moving it back.
            decelerate = mScroller.springBack(x, y, minX, maxX, minY, maxY);
        }

        if (mDelegate != null) {
            mDelegate.scrollViewDidEndDragging(this, decelerate);
        }
        if (decelerate) {
            mDecelerating = true;
            if (mDelegate != null) {
                mDelegate.scrollViewWillBeginDeceleration(this);
            }
            // Posts the first frame; each frame posts the next until the scroller finishes.
            postOnAnimation(mScrollStep);
        }
    }

    private float getPageOffset(float offset, float velocity, float pageLength, float min, float max) {
        if (pageLength <= 0) {
            // An empty view has no pages, so the offset stays where it is.
            return offset;
        }
        // Example: width 300 and offset 420 give page 1.4. A fast positive velocity takes it to 2
        // (600), a slow one rounds it to 1 (300), and a fast negative one floors it to 1. The
        // result is clamped to the limits.
        float page = offset / pageLength;
        if (velocity > mMinimumFlingVelocity) {
            page = (float)Math.ceil(page);
        }
        else if (velocity < -mMinimumFlingVelocity) {
            page = (float)Math.floor(page);
        }
        else {
            page = Math.round(page);
        }
        return clamp(page * pageLength, min, max);
    }

    /**
     * One frame of a deceleration or scrolling animation; the last one tells the delegate.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!mDecelerating && !mAnimatingScroll) {
                // A touch or release clears the flags, and a frame posted before then ends here.
                return;
            }
            // computeScrollOffset returns false once the scroller has finished, so the branches
            // below run once, at the end.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            }
            else if (mDecelerating) {
                mDecelerating = false;
                if (mDelegate != null) {
                    mDelegate.scrollViewDidEndDecelerating(UIScrollView.this);
                }
            }
            else {
                mAnimatingScroll = false;
                if (mDelegate != null) {
                    mDelegate.scrollViewDidEndScrollingAnimation(UIScrollView.this);
                }
            }
        }
    };

    //-----------------------------
    // Limits
    //-----------------------------

    private float getMinimumOffsetX() {
        // A left inset lets the content be scrolled past its start; for example, an inset of 50
        // gives a minimum of -50.
        return -mContentInset.left;
    }

    private float getMaximumOffsetX() {
        // Example: content 1000 wide in a view 400 wide allows offsets up to 600. Content narrower
        // than the view gives the minimum, so it does not scroll.
        return Math.max(getMinimumOffsetX(), mContentSize.width + mContentInset.right - getBounds().width);
    }

    private float getMinimumOffsetY() {
        return -mContentInset.top;
    }

    private float getMaximumOffsetY() {
        return Math.max(getMinimumOffsetY(), mContentSize.height + mContentInset.bottom - getBounds().height);
    }

    private static float clamp(float value, float min, float max) {
        // When min exceeds max, min wins; the offset limits never have that order because each
        // maximum is at least its minimum.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void release() {
        super.release();
        // Stops the scroller and clears the flags, so a pending mScrollStep frame returns without
        // scrolling.
        mScroller.forceFinished(true);
        mDecelerating = false;
        mAnimatingScroll = false;
        mVelocityTracker.clear();
    }
}
