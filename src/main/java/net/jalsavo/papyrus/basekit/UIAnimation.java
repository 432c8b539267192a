/*
 * Collects view changes into animation blocks and plays each block as one AnimatorSet.
 * beginAnimations opens a block on a stack, each setter adds one animator to the innermost block,
 * and commitAnimations closes that block and starts its animators together with the block's
 * duration. The setters need an open block, which isReadyToAnimate reports, and each commit needs
 * an earlier begin. The last transform given to each view is also kept so that getTransform can
 * return it.
 */
package net.jalsavo.papyrus.basekit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.WeakHashMap;

import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;

/**
 * An animation block (see BKAnimator). While a block is open, isReadyToAnimate is true and views
 * hand their frame, alpha and transform changes here; each change animates from the view's
 * current value, and commitAnimations starts them all together.
 */
public class UIAnimation {
    /**
     * Open blocks with the innermost on top: nested begins push, each commit pops the latest, and
     * the setters add to whatever block is on top at the time of the call.
     */
    private static final ArrayDeque<UIAnimation> sOpenAnimations = new ArrayDeque<>();
    /**
     * Weak keys, so a view that nothing else references drops out together with its transform.
     */
    private static final WeakHashMap<View, CGAffineTransform> sTransforms = new WeakHashMap<>();

    private final long mDuration;
    /**
     * Filled by the setters while this block is innermost, and played by commitAnimations.
     */
    private final ArrayList<Animator> mAnimators = new ArrayList<>();

    private UIAnimation(long duration) {
        mDuration = duration;
    }

    public static void beginAnimations(long duration) {
        sOpenAnimations.push(new UIAnimation(duration));
    }

    /**
     * Closes the innermost block and starts its animations; the completion gets Boolean true when
     * they have ended (at once when the block changed nothing).
     */
    public static void commitAnimations(final RunBlock completion) {
        // The block is popped before anything starts, so changes made from the completion go to an
        // outer block or need a new one.
        UIAnimation animation = sOpenAnimations.pop();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animation.mAnimators);
        // The set's duration overrides each child's own, so every change in the block runs for the
        // same time.
        animatorSet.setDuration(animation.mDuration);
        if (completion != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    completion.run(Boolean.TRUE);
                }
            });
        }
        animatorSet.start();
    }

    public static boolean isReadyToAnimate() {
        return !sOpenAnimations.isEmpty();
    }

    public static void setFrame(final View view, final Rect frame) {
        // The start frame is read now, at the call, not when the set starts.
        final Rect from = UIView.getFrameOfView(view);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Each component is mixed linearly: going from x 0 to x 100, at fraction 0.25 the
                // view gets x 25.
                UIView.setFrame(view, new Rect(from.x + (frame.x - from.x) * f,
                                               from.y + (frame.y - from.y) * f,
                                               from.width + (frame.width - from.width) * f,
                                               from.height + (frame.height - from.height) * f));
            }
        });
        sOpenAnimations.peek().mAnimators.add(animator);
    }

    public static void setBounds(View view, Rect bounds) {
        Rect frame = UIView.getFrameOfView(view);
        // Only the size changes; the origin stays where it is.
        setFrame(view, new Rect(frame.x, frame.y, bounds.width, bounds.height));
    }

    public static void setOrigin(View view, Point origin) {
        Rect frame = UIView.getFrameOfView(view);
        setFrame(view, new Rect(origin.x, origin.y, frame.width, frame.height));
    }

    public static void setCenter(View view, Point center) {
        Rect frame = UIView.getFrameOfView(view);
        // Example: a frame 100 wide moved to centre x 200 gets x 150.
        setFrame(view, new Rect(center.x - frame.width / 2, center.y - frame.height / 2, frame.width, frame.height));
    }

    public static void setAlpha(View view, float alpha) {
        // Given only one value, the animator reads its start from the view's alpha when it runs.
        sOpenAnimations.peek().mAnimators.add(ObjectAnimator.ofFloat(view, View.ALPHA, alpha));
    }

    /**
     * The transform is kept for getTransform and shown as scale, rotation (both about the view's
     * centre) and translation; a skew is not shown.
     */
    public static void setTransform(View view, CGAffineTransform t) {
        // Stored before the animation runs, so getTransform returns the target value at once.
        sTransforms.put(view, t);
        float scaleX = (float)Math.hypot(t.a, t.b);
        float scaleY = (float)Math.hypot(t.c, t.d);
        // A negative determinant means a reflection, which is shown as a negative y scale.
        if (t.a * t.d - t.b * t.c < 0) {
            scaleY = -scaleY;
        }
        // Example: a 90 degree rotation (a 0, b 1, c -1, d 0) gives both scales 1, a positive
        // determinant and rotation 90.
        float rotation = (float)Math.toDegrees(Math.atan2(t.b, t.a));
        sOpenAnimations.peek().mAnimators.add(ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY),
                PropertyValuesHolder.ofFloat(View.ROTATION, rotation),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, t.tx),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, t.ty)));
    }

    public static CGAffineTransform getTransform(View view) {
        CGAffineTransform transform = sTransforms.get(view);
        // A view that was never given a transform reports the identity.
        return (transform != null) ? transform : CGAffineTransform.identity();
    }
}
