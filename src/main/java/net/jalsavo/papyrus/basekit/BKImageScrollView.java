/*
 * Shows one image in a scroll view that can pan and pinch-zoom it. A layout pass sizes the image
 * view for the scale mode, sets the scroll content size to match, turns image-pixel scale limits
 * into zoom limits and reapplies the stored zoom scale. Setters that affect layout run the pass at
 * once unless lockLayout is in effect, and commitLayout then runs it a single time. Zoom events
 * update the stored scale and go to the delegate, and a double tap hands its point to zoomToPoint
 * when zooming is enabled.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

public class BKImageScrollView
        extends    BKView
        implements UIScrollView.Delegate,
        UIGestureRecognizer.Delegate {
    // @interface BKImageScrollViewDelegate

    public interface Delegate {
        void imageScrollViewDidZoom(BKImageScrollView view);
        void imageScrollViewWillBeginZooming(BKImageScrollView view);
        void imageScrollViewDidEndZooming(BKImageScrollView view, float scale);
    }

    // @class BKImageScrollView

    protected boolean mLockLayout;  // 레이아웃 잠금
    protected BKScrollView mScrollView;
    protected BKImageView mImageView;
    /**
     * Zoom scale reapplied after each layout pass, so a user's zoom survives relayout; updated
     * when a zoom gesture ends.
     */
    protected float mZoomScale;
    private Delegate mDelegate;
    private UIView.UIViewContentMode mScaleMode;
    private BKGeometry.BKGravity mGravity;
    private boolean mActualMode;
    /**
     * Zero means the default limit; see setMaximumImageScale and setMinimumImageScale.
     */
    private float mMaximumImageScale;
    private float mMinimumImageScale;
    private boolean mZoomable;

    // @public

    static Size getSizeAspectFill(Rect targetRect, Size imageSize) {
        // Keeps the image's aspect ratio and covers the whole target. A 300 by 200 target and a
        // 400 by 100 image give ratio 4 and 800 by 200. A 100 by 400 image gives ratio 0.25 and
        // width 50, which is too narrow, so width becomes 300 and height 1200.
        float aspectRatio = imageSize.width / imageSize.height;
        float width  = targetRect.height * aspectRatio;
        float height = targetRect.height;
        if (width < targetRect.width) {
            width  = targetRect.width;
            height = width / aspectRatio;
        }
        return new Size(width, height);
    }

    public BKImageScrollView(Context context) {
        // @brief
        // 생성자

        super(context);
    }

    public BKImageScrollView(Context context, Rect frame) {
        // @brief
        // 생성자

        super(context, frame);
    }

    public BKImageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKImageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initAttributes() {
        // @brief
        // 속성을 초기화합니다.

        super.initAttributes();

        setBackgroundColor(Color.TRANSPARENT);
        setUserInteractionEnabled(true);

        // CENTER starts the image at its natural size and not scaled to the view.
        mScaleMode = UIView.UIViewContentMode.CENTER;
        mGravity   = BKGeometry.BKGravity.Center;

        mMaximumImageScale = 0;
        mMinimumImageScale = 0;
        mZoomScale = 1.0f;

        mZoomable = true;

        initTapRecognizer();
    }

    @Override
    public void initSubviews() {
        // @brief
        // 내부 뷰를 초기화합니다.

        super.initSubviews();

        // The scroll view fills this view; the image view inside starts empty and gets its real
        // frame from layoutImageView.
        mScrollView = new BKScrollView(getContext(), getBounds());
        // 가로 및 세로 크기를 자동 조절합니다.
        mScrollView.setAutoresizingMask(18);
        mScrollView.setBackgroundColor(Color.TRANSPARENT);
        mScrollView.setDelegate(this);
        mScrollView.setPagingEnabled(false);
        mScrollView.setBounces(true);
        mScrollView.setBouncesZoom(true);
        mScrollView.setShowsHorizontalScrollIndicator(true);
        mScrollView.setShowsVerticalScrollIndicator(true);
        addView(mScrollView);

        mImageView = new BKImageView(getContext(), new Rect(0, 0, 0, 0));
        // The image view does not follow size changes by itself; didChangeSize relayouts it
        // instead.
        mImageView.setAutoresizingMask(0);
        mImageView.setBackgroundColor(Color.TRANSPARENT);
        mImageView.setScaleMode(UIView.UIViewContentMode.FILL);
        mImageView.setGravity(BKGeometry.BKGravity.Center);
        mScrollView.addView(mImageView);
    }

    // @private

    private void initTapRecognizer() {
        // @brief
        // 탭 제스처 인식기를 초기화합니다.

        UITapGestureRecognizer gesture = new UITapGestureRecognizer();
        gesture.setDelegate(this);
        // Double taps only, so single taps still reach the scroll view.
        gesture.setNumberOfTapsRequired(2);
        gesture.addTargetWithAction(this, "didTapWithGestureRecognizer");
        addGestureRecognizer(gesture);
    }

    // @protected

    @Override
    protected void didChangeSize(Size size) {
        // @brief
        // 크기가 변경되었을때 처리합니다.

        super.didChangeSize(size);

        // Relayout keeps the image frame in step with the new bounds, since the image view does
        // not resize itself.
        if (mImageView.getImage() != null && mLockLayout == false) {
            layoutImageView();
        }
    }

    // @public

    public void setDelegate(Delegate delegate) {
        // @brief
        // 델리게이트를 지정합니다.

        mDelegate = delegate;
    }

    public void setImage(UIImage image) {
        // @brief
        // 이미지를 지정합니다.

        mImageView.setImage(image);

        if (mImageView.getImage() != null && mLockLayout == false) {
            layoutImageView();
        }
        // The stored zoom is applied even while the layout is locked.
        mScrollView.setZoomScale(mZoomScale);
    }

    public UIImage getImage() {
        // @brief
        // 이미지를 반환합니다.

        return mImageView.getImage();
    }

    public void setScaleMode(UIView.UIViewContentMode scaleMode) {
        // @brief
        // 배율 처리 방식을 변경합니다.

        mScaleMode = scaleMode;

        // In FIT the frame is the full view bounds and the image view fits the picture inside it
        // at the chosen gravity. In other modes the frame already has the image's proportions, so
        // the image view fills it and stays centred.
        if (mScaleMode == UIView.UIViewContentMode.FIT) {
            mImageView.setScaleMode(UIView.UIViewContentMode.FIT);
            mImageView.setGravity(mGravity);
        }
        else {
            mImageView.setScaleMode(UIView.UIViewContentMode.FILL);
            mImageView.setGravity(BKGeometry.BKGravity.Center);
        }
        if (mImageView.getImage() != null && mLockLayout == false) {
            layoutImageView();
        }
    }

    public UIView.UIViewContentMode getScaleMode() {
        // @brief
        // 배율 처리 방식을 반환합니다.

        return mScaleMode;
    }

    public void setGravity(BKGeometry.BKGravity gravity) {
        // @brief
        // 위치를 지정합니다.

        mGravity = gravity;

        // Gravity has an effect only in FIT mode; otherwise it is stored for a later switch to
        // FIT.
        if (mScaleMode == UIView.UIViewContentMode.FIT) {
            mImageView.setGravity(mGravity);
        }
        else {
            mImageView.setGravity(BKGeometry.BKGravity.Center);
        }
        if (mImageView.getImage() != null && mLockLayout == false) {
            layoutImageView();
        }
    }

    public BKGeometry.BKGravity getGravity() {
        // @brief
        // 이미지 배치 방식을 반환합니다.

        return mGravity;
    }

    public void setActualMode(boolean actualMode) {
        // @brief
        // 실제 사이즈 모드를 설정합니다.

        mActualMode = actualMode;

        if (mImageView.getImage() != null && mLockLayout == false) {
            layoutImageView();
        }
    }

    public boolean isActualMode() {
        // @brief
        // 실제 사이즈 모드 여부를 반환합니다.

        return mActualMode;
    }

    public Rect getImageFrame() {
        // @brief
        // 이미지 위치 및 사이즈를 반환합니다.
        // 참고: 이미지 사이즈가 스크롤 뷰를 넘어서는 경우 스크롤된 위치 값을 반환합니다.

        float x = mImageView.getOrigin().x - mScrollView.getContentOffset().x;
        float y = mImageView.getOrigin().y - mScrollView.getContentOffset().y;
        float width = mImageView.getBounds().width;
        float height = mImageView.getBounds().height;
        return new Rect(x, y, width, height);
    }

    public void setZoomScale(float zoomScale) {
        // @brief
        // 스크롤 뷰의 배율 값을 변경합니다.

        mZoomScale = zoomScale;
        // Stored as well as applied, so the next layout pass restores this scale.
        mScrollView.setZoomScale(mZoomScale);
    }

    public float getZoomScale() {
        // @brief
        // 스크롤 뷰의 배율 값을 반환합니다.

        return mZoomScale;
    }

    public void setMaximumImageScale(float imageScale) {
        // @brief
        // 최대 배율 크기를 설정합니다.
        // imageScale 이 0 인 경우 2를 지정한 것과 같음

        mMaximumImageScale = imageScale;

        if (mImageView.getImage() != null) {
            // Ratio of image pixels to displayed width: a 2000-pixel image shown 500 wide gives 4,
            // so an image scale of 1 becomes zoom 4. With zero, zoom is 2 times 4, so 8, and the
            // limit never goes below 1.
            float imageScaleRate = mImageView.getImage().getSize().width / mImageView.getBounds().width;
            float imageScaleBase = mMaximumImageScale * imageScaleRate;

            if (imageScaleBase == 0) {
                imageScaleBase = 2 * imageScaleRate;
            }
            mScrollView.setMaximumZoomScale(Math.max(imageScaleBase, 1.0f));
        }
    }

    public float getMaximumImageScale() {
        // @brief
        // 최대 배율 크기를 반환합니다.

        return mMaximumImageScale;
    }

    public void setMinimumImageScale(float imageScale) {
        // @brief
        // 최소 배율 크기를 설정합니다.

        mMinimumImageScale = imageScale;

        if (mImageView.getImage() != null) {
            float imageScaleRate = mImageView.getImage().getSize().width / mImageView.getBounds().width;
            // Same ratio as the maximum: with 2000 pixels shown 500 wide, 0.1 gives zoom 0.4. Zero
            // gives 1, and the result is capped at 1, so 0.5 giving 2 becomes 1.
            float imageScaleBase = mMinimumImageScale * imageScaleRate;
            if (imageScaleBase == 0) {
                imageScaleBase = 1;
            }
            mScrollView.setMinimumZoomScale(Math.min(imageScaleBase, 1.0f));
        }
    }

    public float getMinimumImageScale() {
        // @brief
        // 최소 배율 크기를 반환합니다.

        return mMinimumImageScale;
    }

    public void setBounces(boolean bounces) {
        // @brief
        // BOUNCES 모드를 설정합니다.

        mScrollView.setBounces(bounces);
    }

    public boolean bounces() {
        // @brief
        // BOUNCES 모드를 반환합니다.

        return mScrollView.bounces();
    }

    public void setBouncesZoom(boolean bouncesZoom) {
        // @brief
        // BOUNCES ZOOM 모드를 설정합니다.

        mScrollView.setBouncesZoom(bouncesZoom);
    }

    public boolean bouncesZoom() {
        // @brief
        // BOUNCES ZOOM 모드를 반환합니다.

        return mScrollView.bouncesZoom();
    }

    /**
     * Pinch zoom follows mZoomable in getViewForZoomingInScrollView.
     */
    public boolean isZoomable() {
        return mZoomable;
    }

    public void setZoomable(boolean zoomable) {
        // Only read when the scroll view asks for a zoom view and on double tap.
        mZoomable = zoomable;
    }

    public void setShowsScrollIndicator(boolean showsScrollIndicator) {
        // @brief
        // 스크롤바 표시 여부를 설정합니다.

        mScrollView.setShowsHorizontalScrollIndicator(showsScrollIndicator);
        // Both indicators are set together, so the getter reads only the horizontal one.
        mScrollView.setShowsVerticalScrollIndicator(showsScrollIndicator);
    }

    public boolean showsScrollIndicator() {
        // @brief
        // 스크롤바 표시 여부를 반환합니다.

        return mScrollView.showsHorizontalScrollIndicator();
    }

    public void setContentOffset(Point contentOffset) {
        // @brief
        // 스크롤 오프셋을 설정합니다.

        mScrollView.setContentOffset(contentOffset);
    }

    public Point getContentOffset() {
        // @brief
        // 스크롤 오프셋을 반환합니다.

        return mScrollView.getContentOffset();
    }

    public void lockLayout() {
        // @brief
        // 레이아웃을 잠급니다.

        mLockLayout = true;
    }

    public void commitLayout() {
        // @brief
        // 잠금 레이아웃을 해제합니다.

        if (mImageView.getImage() != null) {
            // Runs the deferred layout once while the lock still holds, then unlocks, so nothing
            // relayouts twice.
            layoutImageView();
        }
        mLockLayout = false;
    }

    public boolean pointInsideImage(Point point) {
        // @brief
        // point 가 이미지 영역 내 포함되는지 여부를 반환합니다.

        Rect imageFrame = getImageFrame();
        // Uses the scrolled frame, so the point must be in this view's coordinates.
        return imageFrame.contains(point);
    }

    public void scrollToBottom() {
        float contentX = mImageView.getOrigin().x;
        // The bottom offset is content height minus viewport height. For example, image 1000 with
        // view 600 gives 400, so it scrolls. An image no taller than the view gives 0 or less, so
        // no scroll happens.
        float contentY = mImageView.getBounds().height - mScrollView.getBounds().height;
        if (contentY > 0) {
            mScrollView.setContentOffset(new Point(contentX, contentY));
        }
    }

    // @protected

    protected void layoutImageView() {
        // @brief
        // 이미지 정렬을 실행합니다.

        mScrollView.setZoomScale(1.0f);                                         // 줌 초기화

        mImageView.setFrame(getImageFrameForScaleMode(mScaleMode));              // 이미지 사이즈 정렬
        mScrollView.setContentSize(mImageView.getBounds().size());              // 컨텐츠 사이즈 설정
        // The limits are computed again after the new frame, because their ratio depends on the
        // image view's width.
        setMaximumImageScale(mMaximumImageScale);
        setMinimumImageScale(mMinimumImageScale);
        mScrollView.setZoomScale(mZoomScale);
        // Each layout pass scrolls back to the top-left corner.
        mScrollView.setContentOffset(new Point(0, 0));
    }

    protected Rect getImageFrameForScaleMode(UIView.UIViewContentMode scaleMode) {
        // @brief
        // 지정된 배율 처리 모드에 해당하는 이미지 프레임을 반환합니다.

        Size imageSize = getImageSizeForScaleMode(scaleMode);
        if (mActualMode) {
            // Actual mode never enlarges past the image's pixel size: in a 1000-wide view a 400 by
            // 300 image in FIT mode gets the view's size, which is then replaced by 400 by 300.
            // The image is still shrunk when it is larger than the view.
            if (imageSize.width > mImageView.getImage().getSize().width) {
                imageSize = mImageView.getImage().getSize();
            }
        }
        // The frame starts at the origin of the scroll content, so only its size varies.
        return new Rect(imageSize);
    }

    protected Size getImageSizeForScaleMode(UIView.UIViewContentMode scaleMode) {
        // @brief
        // 지정된 배율 처리 방식에 해당하는 이미지 사이즈를 반환합니다.

        Size size;

        if (scaleMode == UIView.UIViewContentMode.FILL) {
            size = getSizeAspectFill(getBounds(), mImageView.getImage().getSize());
        }
        else if (scaleMode == UIView.UIViewContentMode.CENTER) {
            size = mImageView.getImage().getSize();
        }
        else {
            // FIT and any other mode use the view's own size.
            size = getBounds().size();
        }

        return size;
    }

    protected void zoomToPoint(Point point) {
        // Logs the tapped point at error level and does nothing else.
        Log.e("BKImageScrollView", String.format("zoomToPoint: %f, %f", point.x, point.y));
    }

    // @UIScrollViewDelegate implements

    @Override
    public View getViewForZoomingInScrollView(UIScrollViewBase scrollView) {
        // Returning null gives the scroll view nothing to zoom.
        return mZoomable ? mImageView : null;
    }

    @Override
    public void scrollViewWillBeginDragging(UIScrollViewBase scrollView) {}

    @Override
    public void scrollViewWillBeginDeceleration(UIScrollViewBase scrollView) {}

    @Override
    public void scrollViewDidScroll(UIScrollViewBase scrollView) {}

    @Override
    public void scrollViewDidEndScrollingAnimation(UIScrollViewBase scrollView) {}

    @Override
    public void scrollViewDidEndDecelerating(UIScrollViewBase scrollView) {}

    @Override
    public void scrollViewDidEndDragging(UIScrollViewBase scrollView, boolean decelerate) {}

    @Override
    public void scrollViewDidZoom(UIScrollViewBase scrollView) {
        if (mDelegate != null) {
            mDelegate.imageScrollViewDidZoom(this);
        }
    }

    @Override
    public void scrollViewWillBeginZooming(UIScrollViewBase scrollView, View view) {
        if (mDelegate != null) {
            mDelegate.imageScrollViewWillBeginZooming(this);
        }
    }

    @Override
    public void scrollViewDidEndZooming(UIScrollViewBase scrollView, View view, float scale) {
        // Kept so the next layout pass restores the scale the user chose.
        mZoomScale = scale;
        if (mDelegate != null) {
            mDelegate.imageScrollViewDidEndZooming(this, scale);
        }
    }

    @Override
    public void scrollViewWillBeginPulling(UIScrollViewBase scrollView) {}

    @Override
    public void scrollViewDidEndPulling(UIScrollViewBase scrollView, boolean refresh) {}

    @Override
    public void scrollViewDidRequestToRefresh(UIScrollViewBase scrollView) {}

    // @@UIGestureRecognizerDelegate implements

    @Override
    public boolean gestureRecognizerShouldReceiveTouch(UIGestureRecognizer gestureRecognizer,
                                                       MotionEvent touch) {
        // Every touch reaches the recognizer.
        return true;
    }

    // @public

    @Override
    public void release() {
        super.release();
        // The image view is released after the superclass.
        mImageView.release();
    }

    public void didTapWithGestureRecognizer(UIGestureRecognizer sender) {
        if (mZoomable) {
            // The location is in image view coordinates, not this view's.
            Point location = sender.getLocationInView(mImageView);
            zoomToPoint(location);
        }
    }
}
