package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.WeakHashMap;

import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

//-----------------------------
// UIView
//-----------------------------

/**
 * A frame layout in the manner of UIKit: each child sits at the frame of its UILayoutParams, and
 * when this view's size changes the children follow their autoresizing masks (UIKit's bits:
 * 1 flexible left margin, 2 width, 4 right margin, 8 top margin, 16 height, 32 bottom margin).
 */
public class UIView extends ViewGroup implements UIViewBase {

    public enum UIViewContentMode {
        SCALE, FIT, FILL, CENTER
    }

    /**
     * The visibility last chosen by setHidden, so that views which hide themselves at alpha 0 can
     * restore it and still report isHidden correctly.
     */
    public static final WeakHashMap<View, Integer> sVisibilities = new WeakHashMap<>();

    public static class UILayoutParams extends ViewGroup.LayoutParams {
        public Rect frame;
        public int autoresizingMask;

        public UILayoutParams(Rect frame) {
            super((int)frame.width, (int)frame.height);
            this.frame = new Rect(frame.x, frame.y, frame.width, frame.height);
        }

        public UILayoutParams(Point origin, Size size) {
            this(new Rect(origin.x, origin.y, size.width, size.height));
        }

        /**
         * Reads android:layout_x/y/width/height. A match_parent length starts at zero and is
         * flexible, so it grows with the superview (UIView.generateLayoutParams fills it at once).
         */
        public UILayoutParams(Context context, AttributeSet attrs) {
            super(0, 0);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIView_Layout);
            width = a.getLayoutDimension(R.styleable.UIView_Layout_android_layout_width, 0);
            height = a.getLayoutDimension(R.styleable.UIView_Layout_android_layout_height, 0);
            frame = new Rect(a.getDimension(R.styleable.UIView_Layout_android_layout_x, 0),
                             a.getDimension(R.styleable.UIView_Layout_android_layout_y, 0),
                             Math.max(width, 0),
                             Math.max(height, 0));
            a.recycle();
            setFlexibleForMatchParent();
        }

        public UILayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            frame = new Rect(0, 0, Math.max(width, 0), Math.max(height, 0));
            setFlexibleForMatchParent();
        }

        private void setFlexibleForMatchParent() {
            if (width == MATCH_PARENT) autoresizingMask |= 2;
            if (height == MATCH_PARENT) autoresizingMask |= 16;
        }
    }

    private Rect mFrame;
    private boolean mAutoresizesSubviews = true;
    private boolean mUserInteractionEnabled = true;
    private final ArrayList<UIGestureRecognizer> mGestureRecognizers = new ArrayList<>();

    public UIView(Context context) {
        this(context, new Rect(0, 0, 0, 0));
    }

    public UIView(Context context, Rect frame) {
        super(context);
        mFrame = new Rect(frame.x, frame.y, frame.width, frame.height);
        setLayoutParams(new UILayoutParams(mFrame));
        initAttributes();
        initSubviews();
    }

    public UIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        UILayoutParams params = new UILayoutParams(context, attrs);
        mFrame = new Rect(params.frame.x, params.frame.y, params.frame.width, params.frame.height);
        setLayoutParams(params);
        initAttributes();
        initSubviews();
    }

    //-----------------------------
    // Life Cycle
    //-----------------------------

    /**
     * Called from the constructor, before initSubviews; the frame is already set.
     */
    public void initAttributes() {
    }

    public void initSubviews() {
    }

    /**
     * Called after the size changed and the subviews were autoresized.
     */
    protected void didChangeSize(Size size) {
    }

    @Override
    public boolean handleBackPressed(boolean animated) {
        return false;
    }

    @Override
    public void release() {
        mGestureRecognizers.clear();
    }

    //-----------------------------
    // Frame
    //-----------------------------

    /**
     * Places any view at a frame: BaseKit views through their own setFrame, others through
     * UILayoutParams (keeping their autoresizing mask).
     */
    public static void setFrame(View view, Rect frame) {
        if (view instanceof UIViewBase) {
            ((UIViewBase)view).setFrame(frame);
        }
        else if (UIAnimation.isReadyToAnimate()) {
            UIAnimation.setFrame(view, frame);
        }
        else {
            setLayoutFrame(view, frame);
        }
    }

    /**
     * Gives the view new UILayoutParams at the frame, keeping its autoresizing mask; a UIView
     * parent lays it out there.
     */
    static void setLayoutFrame(View view, Rect frame) {
        UILayoutParams params = new UILayoutParams(frame);
        if (view.getLayoutParams() instanceof UILayoutParams) {
            params.autoresizingMask = ((UILayoutParams)view.getLayoutParams()).autoresizingMask;
        }
        view.setLayoutParams(params);
    }

    /**
     * The frame of its UILayoutParams, else where the view is laid out.
     */
    static Rect getLayoutFrame(View view) {
        if (view.getLayoutParams() instanceof UILayoutParams) {
            Rect f = ((UILayoutParams)view.getLayoutParams()).frame;
            return new Rect(f.x, f.y, f.width, f.height);
        }
        return new Rect(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight());
    }

    @Override
    public void setFrame(Rect frame) {
        // Inside an animation block the frame is reached step by step from the current one.
        if (UIAnimation.isReadyToAnimate()) {
            UIAnimation.setFrame(this, frame);
            return;
        }
        applyFrame(frame);
        UILayoutParams params = new UILayoutParams(mFrame);
        params.autoresizingMask = getAutoresizingMask();
        setLayoutParams(params);
        // Laid out at once (edges truncated), so getLeft() and the subviews follow without a pass.
        layout((int)mFrame.x, (int)mFrame.y, (int)(mFrame.x + mFrame.width), (int)(mFrame.y + mFrame.height));
    }

    @Override
    public Rect getFrame() {
        return new Rect(mFrame.x, mFrame.y, mFrame.width, mFrame.height);
    }

    /**
     * The frame of any view: a BaseKit view's own, otherwise its layout frame.
     */
    static Rect getFrameOfView(View view) {
        return (view instanceof UIViewBase) ? ((UIViewBase)view).getFrame() : getLayoutFrame(view);
    }

    public Rect getBounds() {
        return new Rect(mFrame.size());
    }

    public void setAutoresizingMask(int mask) {
        if (getLayoutParams() instanceof UILayoutParams == false) {
            setLayoutParams(new UILayoutParams(mFrame));
        }
        ((UILayoutParams)getLayoutParams()).autoresizingMask = mask;
    }

    public int getAutoresizingMask() {
        if (getLayoutParams() instanceof UILayoutParams) {
            return ((UILayoutParams)getLayoutParams()).autoresizingMask;
        }
        return 0;
    }

    public void setAutoresizesSubview(boolean autoresizes) {
        mAutoresizesSubviews = autoresizes;
    }

    private void applyFrame(Rect frame) {
        Size oldSize = mFrame.size();
        mFrame = new Rect(frame.x, frame.y, frame.width, frame.height);
        if (oldSize.width != frame.width || oldSize.height != frame.height) {
            if (mAutoresizesSubviews) {
                autoresizeSubviews(oldSize);
            }
            didChangeSize(mFrame.size());
        }
    }

    private void autoresizeSubviews(Size oldSize) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof UILayoutParams == false) {
                continue;
            }
            UILayoutParams params = (UILayoutParams)child.getLayoutParams();
            int mask = params.autoresizingMask;
            if (mask == 0) {
                continue;
            }
            Rect f = params.frame;
            float[] h = autoresize(f.x, f.width, oldSize.width - f.x - f.width, mFrame.width - oldSize.width, mask);
            float[] v = autoresize(f.y, f.height, oldSize.height - f.y - f.height, mFrame.height - oldSize.height, mask >> 3);
            setFrame(child, new Rect(h[0], v[0], h[1], v[1]));
        }
    }

    /**
     * Spreads the change of one axis over its flexible parts (mask bit 1 the leading margin, 2 the
     * length, 4 the trailing margin) in proportion to their lengths, equally when all are zero.
     * For example, a flexible width alone takes the whole change. Returns the new origin and length.
     */
    private static float[] autoresize(float margin, float length, float endMargin, float delta, int mask) {
        float[] parts = { margin, length, endMargin };
        float total = 0;
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if ((mask & (1 << i)) != 0) {
                total += Math.max(parts[i], 0);
                count++;
            }
        }
        float[] shares = new float[2];
        for (int i = 0; i < 2; i++) {
            if ((mask & (1 << i)) != 0) {
                shares[i] = (total > 0) ? Math.max(parts[i], 0) / total : 1.0f / count;
            }
        }
        return new float[] { margin + delta * shares[0], Math.max(length + delta * shares[1], 0) };
    }

    //-----------------------------
    // Layout
    //-----------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int)mFrame.width, widthMeasureSpec),
                             resolveSize((int)mFrame.height, heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect f = ((UILayoutParams)child.getLayoutParams()).frame;
            child.measure(MeasureSpec.makeMeasureSpec((int)(f.x + f.width) - (int)f.x, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec((int)(f.y + f.height) - (int)f.y, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A parent that is not a UIView (the activity's content, a dialog) sizes this view itself;
        // the frame follows and the subviews are autoresized.
        if (left != (int)mFrame.x || top != (int)mFrame.y
                || right != (int)(mFrame.x + mFrame.width) || bottom != (int)(mFrame.y + mFrame.height)) {
            applyFrame(new Rect(left, top, right - left, bottom - top));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect f = ((UILayoutParams)child.getLayoutParams()).frame;
            child.layout((int)f.x, (int)f.y, (int)(f.x + f.width), (int)(f.y + f.height));
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return params instanceof UILayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new UILayoutParams(new Rect(0, 0, 0, 0));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return fillMatchParent(new UILayoutParams(getContext(), attrs));
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return fillMatchParent(new UILayoutParams(params));
    }

    private UILayoutParams fillMatchParent(UILayoutParams params) {
        if (params.width == LayoutParams.MATCH_PARENT) {
            params.frame.width = Math.max(mFrame.width - params.frame.x, 0);
        }
        if (params.height == LayoutParams.MATCH_PARENT) {
            params.frame.height = Math.max(mFrame.height - params.frame.y, 0);
        }
        return params;
    }

    //-----------------------------
    // Appearance
    //-----------------------------

    public void setHidden(boolean hidden) {
        setVisibility(hidden ? INVISIBLE : VISIBLE);
        sVisibilities.put(this, getVisibility());
    }

    public boolean isHidden() {
        int visibility = getVisibility();
        if (sVisibilities.containsKey(this)) {
            visibility = sVisibilities.get(this);
        }
        return (visibility != VISIBLE);
    }

    /**
     * Clips the subviews to the bounds (to the rounded outline when the background has one).
     */
    public void setClipsToBounds(boolean clipsToBounds) {
        setClipToOutline(clipsToBounds);
    }

    public void removeFromSuperview() {
        ViewGroup parent = (ViewGroup)getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    //-----------------------------
    // Touches
    //-----------------------------

    public void setUserInteractionEnabled(boolean enabled) {
        mUserInteractionEnabled = enabled;
    }

    public boolean isUserInteractionEnabled() {
        return mUserInteractionEnabled;
    }

    public void addGestureRecognizer(UIGestureRecognizer recognizer) {
        mGestureRecognizers.add(recognizer);
        recognizer.setView(this);
    }

    public ArrayList<UIGestureRecognizer> getGestureRecognizers() {
        return mGestureRecognizers;
    }

    public boolean becomeFirstResponder() {
        return requestFocus();
    }

    public boolean resignFirstResponder() {
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A view that takes no touches hides them from its subviews too.
        if (mUserInteractionEnabled == false) {
            return false;
        }
        // Recognizers see every touch inside this view, also those a subview takes.
        for (UIGestureRecognizer recognizer : new ArrayList<>(mGestureRecognizers)) {
            recognizer.touchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchesBegan(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchesMoved(event);
                break;
            case MotionEvent.ACTION_UP:
                touchesEnded(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                touchesCancelled(event);
                break;
        }
        return true;
    }

    // Touches a view does not handle go up the responder chain, in the superview's coordinates.

    public void touchesBegan(MotionEvent event) {
        if (getParent() instanceof UIView) {
            ((UIView)getParent()).touchesBegan(getEventInSuperview(event));
        }
    }

    public void touchesMoved(MotionEvent event) {
        if (getParent() instanceof UIView) {
            ((UIView)getParent()).touchesMoved(getEventInSuperview(event));
        }
    }

    public void touchesEnded(MotionEvent event) {
        if (getParent() instanceof UIView) {
            ((UIView)getParent()).touchesEnded(getEventInSuperview(event));
        }
    }

    public void touchesCancelled(MotionEvent event) {
        if (getParent() instanceof UIView) {
            ((UIView)getParent()).touchesCancelled(getEventInSuperview(event));
        }
    }

    private MotionEvent getEventInSuperview(MotionEvent event) {
        View parent = (View)getParent();
        MotionEvent superEvent = MotionEvent.obtain(event);
        superEvent.transform(getMatrix());
        superEvent.offsetLocation(getLeft() - parent.getScrollX(), getTop() - parent.getScrollY());
        return superEvent;
    }
}
