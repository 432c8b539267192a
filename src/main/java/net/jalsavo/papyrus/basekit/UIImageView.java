/*
 * Wraps an AppCompatImageView in a frame-based layout API. The frame, bounds, origin, center and
 * sizeToFit setters all call layout() at once through changeLayout, record the requested rectangle
 * in mFrameToChange, and then rewrite UIView.UILayoutParams while keeping the autoresizing mask.
 * onLayout later replaces mFrame with the rectangle Android applied and clears the pending one, so
 * getFrame returns the requested frame between a setter and the next layout pass. The subclass
 * hooks onLayoutChanged and layoutSubviews run once from a one-shot global layout listener, and
 * after that on layout passes that follow a size change. Border, corner and background setters
 * share one GradientDrawable rebuild, and animation images become an AnimationDrawable whose stop
 * is scheduled on a Handler.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

//-----------------------------
// UIImageView
//-----------------------------

public class UIImageView extends AppCompatImageView implements UIViewBase {
	// layout attributes
	private boolean mUserInteractionEnabled = true;
	/**
	 * Stored so that reloadBackgroundDrawable can rebuild the whole background from all four
	 * values whenever any one of them changes.
	 */
	private float mBorderWidth;
	private float mCornerRadius;
	private int mBackgroundColor;
	private int mBorderColor;
	/**
	 * Last rectangle applied by onLayout, as x, y, width, height; it starts empty, or comes from
	 * the constructor's frame, the image size or the XML attributes.
	 */
	private Rect mFrame = new Rect(0, 0, 0, 0);
	/**
	 * Rectangle requested by changeLayout and not yet confirmed by onLayout; getFrame prefers it,
	 * so a read right after a setter sees the new value, and it is null again once a layout pass
	 * has run.
	 */
	private Rect mFrameToChange;
	/**
	 * Set by onSizeChanged and cleared at the end of each onLayout, so the subview hooks run only
	 * on passes where the size changed.
	 */
	private boolean mSizeChanged;
	/**
	 * Becomes true after the one-shot global layout listener has run the hooks; until then
	 * onLayout does not run them.
	 */
	private boolean mGlobalLayout;
	/**
	 * Set by disableGlobalLayout so that a listener which has not fired yet skips the hooks.
	 */
	private boolean mLayoutCancelled;
	
	// image properties
	private UIImage mImage;
	private UIImage mHighlightedImage;
	/**
	 * Frames for startAnimating; the list passed in is stored as is.
	 */
	private ArrayList<UIImage> mAnimationImages;
	/**
	 * Time for one pass through all frames, in milliseconds; it is split evenly across the frames
	 * and multiplied by the repeat count to schedule the stop.
	 */
	private long mAnimationDuration;
	/**
	 * When above zero, startAnimating schedules stopAnimating after that many passes; zero or less
	 * leaves the animation looping until it is stopped.
	 */
	private int mAnimationRepeatCount;
	
	// for animation images
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Bound to the Looper of the thread that builds the view; it runs the delayed stop posted by
	 * startAnimating.
	 */
	private Handler mStopHandler = new Handler();
	
	/**
	 * Code-built view with an empty frame; registers the global layout listener so the hooks run
	 * after the first layout.
	 */
	public UIImageView(Context context) {
		super(context);
		onCreateView(null);
		enableGlobalLayout();
	}

	/**
	 * Stores the given frame and mirrors it in the layout params before onCreateView runs.
	 */
	public UIImageView(Context context, Rect frame) {
		super(context);
		mFrame = frame;
		setLayoutParams(new UIView.UILayoutParams(mFrame));
		onCreateView(null);
		enableGlobalLayout();
	}

	/**
	 * XML inflation path, where the frame comes from the android:layout_* attributes; no global
	 * layout listener is registered here, so onLayout runs the hooks for such views only if a
	 * subclass calls enableGlobalLayout.
	 */
	public UIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrame = getLayoutFrame(context, attrs);
		setLayoutParams(new UIView.UILayoutParams(getContext(), attrs));
		onCreateView(attrs);
	}
	
	/**
	 * Same as the two-argument XML constructor, with a default style attribute passed to the
	 * superclass.
	 */
	public UIImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mFrame = getLayoutFrame(context, attrs);
		setLayoutParams(new UIView.UILayoutParams(getContext(), attrs));
		onCreateView(attrs);
	}

	/**
	 * Sizes the frame to the image before showing it; a null image keeps the empty frame and
	 * clears the drawable.
	 */
	public UIImageView(Context context, UIImage image) {
		this(context);
		if (image != null) mFrame = new Rect(image.getSize());
		setImage(image);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		Size sizeIncreased = new Size(0, 0);
		// The applied size is right minus left and bottom minus top; for example layout(10, 20,
		// 110, 70) records a frame of (10, 20, 100, 50).
		float width = right - left;
		float height = bottom - top;
		sizeIncreased.width = width - mFrame.width;
		sizeIncreased.height = height - mFrame.height;
		
		// update frame
		mFrame = new Rect(left, top, width, height);
		mFrameToChange = null;

		// calculate subview's frame
		if (mSizeChanged && mGlobalLayout) {
			// Hooks run only when onSizeChanged flagged this pass and the global listener has
			// already fired, so the first layout runs them once, from the listener, rather than
			// twice.
			onLayoutChanged();
			layoutSubviews();
		}
		// Reset on every pass so that a later layout without a size change skips the hooks.
		mSizeChanged = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Android calls this from inside layout() before onLayout, so the same pass sees the flag.
		mSizeChanged = true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Subclass hook, called on both attach and detach.
		didMoveToSuperview();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		didMoveToSuperview();
	}
	
	//--------------------------------------
	// Life Cycle
	//--------------------------------------
	
	protected void onCreateView(AttributeSet attrs) {
		// Lets the view shrink its bounds to the drawable's aspect ratio.
		setAdjustViewBounds(true);
		// Clips drawing to the view's outline, which the rounded GradientDrawable from
		// reloadBackgroundDrawable supplies, so a corner radius also rounds the image.
		setClipToOutline(true);
	}
	
	protected void onInflateView() {
	}
	
	/**
	 * Empty hooks for subclasses; both callers run onLayoutChanged first and layoutSubviews
	 * second.
	 */
	protected void onLayoutChanged() {
	}
	
	protected void layoutSubviews() {
	}
	
	protected void didMoveToSuperview() {
		
	}
	
	@Override
	public boolean handleBackPressed(boolean animated) {
		// Never consumes the back press.
		return false;
	}

	//-----------------------------
	// Layout Setters
	//-----------------------------
	
	public void initAttributes() {
	}

	public void initSubviews() {
		
	}

	protected void enableGlobalLayout() {
		// One-shot listener that removes itself on its first callback, so the hooks run once after
		// the first full layout; later runs come from onLayout.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Skipped when disableGlobalLayout ran first, for example when release() is called
				// before the view is laid out.
				if (mLayoutCancelled == false) {
    				onLayoutChanged();
					layoutSubviews();
					// From here on, onLayout runs the hooks whenever the size changes.
					mGlobalLayout = true;
				}
			}
		});
	}
	
	protected void disableGlobalLayout() {
		// Cancels a listener that has not fired yet and stops onLayout from running the hooks.
		mLayoutCancelled = true;
		if (mGlobalLayout)
		{
			mGlobalLayout = false;
		}
	}

	//-----------------------------
	// Layout Sub-Classing
	//-----------------------------

	public float zoomTo(UIScrollView scrollView, float zoomScale, Point zoomPoint) {
		// Returns the requested scale unchanged.
		return zoomScale;
	}

	//-----------------------------
	// Removing Views
	//-----------------------------

	public void removeFromSuperview() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}
	
	//-----------------------------
	// Layout Constraits
	//-----------------------------
	
	public void setAutoresizingMask(int mask){
		// Installs empty UILayoutParams first when the current params are missing or of another
		// type, so the mask has somewhere to be stored.
		if (getLayoutParams() instanceof UIView.UILayoutParams == false) {
			UIView.UILayoutParams params = new UIView.UILayoutParams(new Rect(0, 0, 0, 0));
			setLayoutParams(params);
		}
		UIView.UILayoutParams params = (UIView.UILayoutParams)getLayoutParams();
		params.autoresizingMask = mask;
	}

	public int getAutoresizingMask() {
		if (getLayoutParams() instanceof UIView.UILayoutParams) {
			UIView.UILayoutParams params = (UIView.UILayoutParams)getLayoutParams();
			return params.autoresizingMask;
		}
		// Zero when no UILayoutParams are set.
		return 0;
	}
	
	protected void setLayoutParams(Rect frame) {
		UIView.UILayoutParams params = new UIView.UILayoutParams(frame);
		// Carries the existing autoresizing mask into the new params, so moving or resizing does
		// not drop it.
		if (getLayoutParams() instanceof UIView.UILayoutParams) {
			UIView.UILayoutParams oldParams = (UIView.UILayoutParams)getLayoutParams();
			params.autoresizingMask = oldParams.autoresizingMask;
		}
		setLayoutParams(params);
	}

	protected void setLayoutParams(Point origin, Size size) {
		UIView.UILayoutParams params = new UIView.UILayoutParams(origin, size);
		// Same mask carry-over as the Rect overload.
		if (getLayoutParams() instanceof UIView.UILayoutParams) {
			UIView.UILayoutParams oldParams = (UIView.UILayoutParams)getLayoutParams();
			params.autoresizingMask = oldParams.autoresizingMask;
		}
		setLayoutParams(params);
	}

	protected Rect getLayoutFrame(Context context, AttributeSet attrs) {
		try {
			// Reads android:layout_x, layout_y, layout_width and layout_height as pixel offsets,
			// with 0 for any attribute that is absent.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIView_Layout);

			float x = a.getDimensionPixelOffset(R.styleable.UIView_Layout_android_layout_x, 0);
			float y = a.getDimensionPixelOffset(R.styleable.UIView_Layout_android_layout_y, 0);
			float width = a.getDimensionPixelOffset(R.styleable.UIView_Layout_android_layout_width, 0);
			float height = a.getDimensionPixelOffset(R.styleable.UIView_Layout_android_layout_height, 0);
			a.recycle();
			return new Rect(x, y, width, height);
		} catch (Exception e) {
			// Any exception while reading yields an empty frame.
			return new Rect(0, 0, 0, 0);
		}
	}


	//-----------------------------
	// Changing Layout
	//-----------------------------

	public void setFrame(Rect frame) {
		// Lays the view out at once, turning frame (10, 20, 100, 50) into layout(10, 20, 110, 70),
		// then stores the frame in the layout params; when an animation is being prepared,
		// UIAnimation also receives the target frame.
		changeLayout((int)(frame.x),
					 (int)(frame.y),
					 (int)(frame.x + frame.width),
					 (int)(frame.y + frame.height));
		setLayoutParams(frame);
		if (UIAnimation.isReadyToAnimate()) {
			UIAnimation.setFrame(this, frame);
		}
	}
	
	public Rect getFrame() {
		// Prefers the pending rectangle from changeLayout until onLayout confirms it.
		return (mFrameToChange != null) ? mFrameToChange : mFrame;
	}
	
	public void setBounds(Rect bounds) {
		// Keeps the current origin and applies only the size of the bounds; the x and y of the
		// bounds are ignored.
		Rect frame = getFrame();
		changeLayout((int)(frame.x),
				     (int)(frame.y),
					 (int)(frame.x + bounds.width),
					 (int)(frame.y + bounds.height));
		setLayoutParams(getOrigin(), bounds.size());
		if (UIAnimation.isReadyToAnimate()) {
			UIAnimation.setBounds(this, bounds);
		}
	}
	
	public Rect getBounds() {
		Rect frame = getFrame();
		// Built from the frame's size only, so the position is dropped.
		return new Rect(frame.size());
	}
	
	public void setOrigin(Point origin) {
		// Keeps the current size and moves only the origin.
		Rect frame = getFrame();
		changeLayout((int)(origin.x),
					 (int)(origin.y),
					 (int)(origin.x + frame.width),
					 (int)(origin.y + frame.height));
		setLayoutParams(origin, mFrame.size());
		if (UIAnimation.isReadyToAnimate()) {
			UIAnimation.setOrigin(this, origin);
		}
	}

	public Point getOrigin() {
		Rect frame = getFrame();
		return new Point(frame.x, frame.y);
	}
	
	public void setCenter(Point center) {
		Rect frame = getFrame();
		// Places half the width and half the height on each side of the center; a 100x50 frame
		// centered at (200, 100) is laid out at (150, 75, 250, 125).
		int x = (int)(center.x - frame.width / 2);
		int y = (int)(center.y - frame.height / 2);
		changeLayout(x,
				     y,
					 (int)(center.x + frame.width / 2),
					 (int)(center.y + frame.height / 2));
		setLayoutParams(new Point(x, y), frame.size());
		if (UIAnimation.isReadyToAnimate()) {
			UIAnimation.setCenter(this, center);
		}
	}
	
	public Point getCenter() {
		Rect frame = getFrame();
		return new Point(frame.x + frame.width / 2,
				         frame.y + frame.height / 2);
	}
	
	public void sizeToFit() {
		// In this class getSizeThatFits returns the current frame size, so sizeToFit keeps the
		// size unless a subclass overrides it.
		Size sizeToFit = getSizeThatFits();
		Rect frame = getFrame();
		int x = (int)(frame.x);
		int y = (int)(frame.y);
		changeLayout(x,
				     y,
					 (int)(frame.x + sizeToFit.width),
					 (int)(frame.y + sizeToFit.height));
		setLayoutParams(new Point(x, y),sizeToFit);
	}
	
	public Size getSizeThatFits() {
		Rect frame = getFrame();
		return frame.size();
	}

	public void setHidden(boolean hidden) {
		// Records the chosen visibility in the shared UIView.sVisibilities map, so setAlpha can
		// restore it once alpha rises above zero.
		setVisibility(hidden ? INVISIBLE:VISIBLE);
		UIView.sVisibilities.put(this,getVisibility());
	}
	
	public boolean isHidden() {
		int visibility = getVisibility();
		// The recorded value takes precedence over getVisibility, which setAlpha(0) may have
		// forced to INVISIBLE, so a view faded to zero is not reported as hidden.
		if (UIView.sVisibilities.containsKey(this)) {
			visibility = UIView.sVisibilities.get(this);
		}
		return (visibility != VISIBLE);
	}
	
	public void setAlpha(float alpha) {
		super.setAlpha(alpha);
		// Outside an animation block, alpha also drives visibility: a positive alpha restores the
		// visibility last recorded by setHidden, or VISIBLE if none was recorded, and zero hides
		// the view without changing the recorded value.
		if (UIAnimation.isReadyToAnimate()) {
			UIAnimation.setAlpha(this, alpha);
		}
		else {
			// fluctuate UIView.INVISIBLE <-> View.INVISIBLE
			if (alpha > 0.0f) {
				int visibility = VISIBLE;
    			if (UIView.sVisibilities.containsKey(this)) {
	    			visibility = UIView.sVisibilities.get(this);
	    		}
	    		setVisibility(visibility);
			}
			else {
				setVisibility(INVISIBLE);
			}
		}
	}
	
	public void setTransform(CGAffineTransform t) {
		// Transforms apply only through UIAnimation; outside an animation block this does nothing.
		if (UIAnimation.isReadyToAnimate()) {
			UIAnimation.setTransform(this, t);
		}
	}
	
	public CGAffineTransform getTransform() {
		if (UIAnimation.isReadyToAnimate()) {
			return UIAnimation.getTransform(this);
		}
		return CGAffineTransform.identity();
	}
	
	public void setBorderWidth(float width) {
		mBorderWidth = width;
		// The background is rebuilt only while a border width or corner radius is positive;
		// otherwise the value is just stored for a later rebuild.
		if (mBorderWidth > 0 || mCornerRadius > 0) {
			reloadBackgroundDrawable();
		}
	}
	
	public float getBorderWidth() {
		return mBorderWidth;
	}
	
	public void setBorderColor(int color) {
		mBorderColor = color;
		if (mBorderWidth > 0 || mCornerRadius > 0) {
			reloadBackgroundDrawable();
		}
	}
	
	public int getBorderColor() {
		return mBorderColor;
	}
	
	public void setCornerRadius(float radius) {
		mCornerRadius = radius;
		if (mBorderWidth > 0 || mCornerRadius > 0) {
			reloadBackgroundDrawable();
		}
	}
	
	public float getCornerRadius() {
		return mCornerRadius;
	}
	
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		// With a border or corners the color goes into the GradientDrawable; otherwise a plain
		// color background is set.
		if (mBorderWidth > 0 || mCornerRadius > 0) {
			reloadBackgroundDrawable();
		}
		else {
			super.setBackgroundColor(color);
		}
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setUserInteractionEnabled(boolean enabled) {
		mUserInteractionEnabled = enabled;
	}
	
	public boolean isUserInteractionEnabled() {
		return mUserInteractionEnabled;
	}
	
	public void setContentMode(UIView.UIViewContentMode contentMode) {
		// FILL maps to CENTER_CROP and FIT to FIT_CENTER, and every other mode maps to FIT_XY;
		// getContentMode maps back and reports SCALE for any other scale type.
		if (contentMode == UIView.UIViewContentMode.FILL) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		else if (contentMode == UIView.UIViewContentMode.FIT) {
			setScaleType(ScaleType.FIT_CENTER);
		}
		else {
			setScaleType(ScaleType.FIT_XY);
		}
	}
	
	public UIView.UIViewContentMode getContentMode() {
		ScaleType scaleType = getScaleType();
		if (scaleType == ScaleType.CENTER_CROP) {
			return UIView.UIViewContentMode.FILL;
		}
		else if (scaleType == ScaleType.FIT_CENTER) {
			return UIView.UIViewContentMode.FIT;
		}
		else {
			return UIView.UIViewContentMode.SCALE;
		}
	}
	
	public void setClipsToBounds(boolean clipsToBounds) {
		// Uses the ImageView crop-to-padding flag as the clipping switch.
		setCropToPadding(clipsToBounds);
	}

	public boolean clipsToBounds() {
		return getCropToPadding();
	}

	//-----------------------------
	// Image Properties
	//-----------------------------
	
	public void setImage(UIImage image, long duration) {
		if (duration > 0) {
			setImage(image);
		}
		else {
			setImage(image);
		}
	}
	
	public void setImage(UIImage image) {
		if (image != null) {
			// mImage is updated after the drawable, including when the image is null.
			setImageDrawable(image.getDrawable());
		}
		else {
			setImageDrawable(null);
		}
		mImage = image;
	}
	
	public UIImage getImage() {
		return mImage;
	}

	public void setHighlightedImage(UIImage image) {
		mHighlightedImage = image;
	}
	
	public UIImage getHighlightedImage() {
		return mHighlightedImage;
	}
	
	public void setAnimationImages(ArrayList<UIImage> animationImages) {
		mAnimationImages = animationImages;
	}
	
	public ArrayList<UIImage> getAnimationImages() {
		return mAnimationImages;
	}

	public void setAnimationDuration(long animationDuration) {
		mAnimationDuration = animationDuration;
	}

	public long getAnimationDuration() {
		return mAnimationDuration;
	}
	
	public void setAnimationRepeatCount(int animationRepeatCount) {
		mAnimationRepeatCount = animationRepeatCount;
	}
	
	public int getAnimationRepeatCount() {
		return mAnimationRepeatCount;
	}
	
	public void startAnimating() {
		// Builds a new AnimationDrawable from the current list on every start, so changes to the
		// images or the duration take effect on the next start.
		mAnimationDrawable = createAnimationDrawable();
		setImageDrawable(mAnimationDrawable);
		mAnimationDrawable.start();
		// A stop still pending from an earlier start must not end this animation.
		mStopHandler.removeCallbacksAndMessages(null);
		// Total run time is one pass times the repeat count; 600 ms with 3 repeats schedules
		// stopAnimating after 1800 ms.
		if (mAnimationRepeatCount > 0) {
			mStopHandler.postDelayed(
					new Runnable(){
						@Override
						public void run() {
							stopAnimating();
						}
					}, mAnimationDuration * getAnimationRepeatCount());
		}
	}
	
	public void stopAnimating() {
		// Without a running animation, this only clears the field.
		if (mAnimationDrawable != null) {
			mAnimationDrawable.stop();
			if (mAnimationRepeatCount > 0) {
				mStopHandler.removeCallbacksAndMessages(null);
			}
		}
		// The stopped AnimationDrawable stays set as the image drawable and keeps showing its
		// current frame.
		mAnimationDrawable = null;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		// As a background, a nine-patch is stretched to the view's bounds; this replaces any
		// background built by reloadBackgroundDrawable.
		if (drawable instanceof NinePatchDrawable) {
			setBackgroundDrawable(drawable);
		}
		else {
			super.setImageDrawable(drawable);
		}
	}

	//-----------------------------
	// Private Methods
	//-----------------------------
	
	private void changeLayout(int l, int t, int r, int b) {
		// Converts left/top/right/bottom to x, y, width, height and stores the result before
		// layout(), because layout may call onLayout synchronously, which then clears it.
		mFrameToChange = new Rect(l, t, r-l, b-t);
		layout(l, t, r, b);
	}
	
	private void reloadBackgroundDrawable() {
		// Rebuilt from scratch on each call, using all four stored values.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(mBackgroundColor);
		if (mCornerRadius > 0) {
			drawable.setCornerRadius(mCornerRadius);
		}
		if (mBorderWidth > 0) {
			// A positive width below 1 is raised to 1 pixel and larger widths are truncated, so
			// 0.5 becomes 1 and 2.7 becomes 2.
			int borderWidth = (int)Math.max(mBorderWidth, 1.0f);
			drawable.setStroke(borderWidth, mBorderColor);
		}
		setBackground(drawable);
	}
	
	private AnimationDrawable createAnimationDrawable() {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		// Splits the duration evenly using integer division, so 1000 ms over 3 images gives 333 ms
		// per frame; the max with 1 keeps an empty list from dividing by zero, and that list
		// yields no frames.
		long frameDuration = mAnimationDuration / Math.max(mAnimationImages.size(),1);

		for (UIImage image : mAnimationImages) {
			Drawable imageDrawable = image.getDrawable();
			animationDrawable.addFrame(imageDrawable, (int)frameDuration);
		}
		
		return animationDrawable;
	}
	
	//-----------------------------
	// Resource Management
	//-----------------------------

	@Override
	public void release() {
		// Cancels any pending global layout callback before dropping the image references.
		disableGlobalLayout();
		setImageDrawable(null);
		mImage = null;
		mHighlightedImage = null;
	}
}
