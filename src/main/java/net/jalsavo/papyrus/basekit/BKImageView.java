package net.jalsavo.papyrus.basekit;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A UIImageView with a scale mode and, for FIT, a gravity: the fitted image sits at the top or
 * left (Top, Left), the bottom or right (Bottom, Right), or in the middle (Center).
 */
public class BKImageView extends UIImageView {
    private UIView.UIViewContentMode mScaleMode = UIView.UIViewContentMode.FIT;
    private BKGeometry.BKGravity mGravity = BKGeometry.BKGravity.Center;

    public BKImageView(Context context, Rect frame) {
        super(context, frame);
    }

    public void setScaleMode(UIView.UIViewContentMode scaleMode) {
        mScaleMode = scaleMode;
        applyScaleMode();
    }

    public void setGravity(BKGeometry.BKGravity gravity) {
        mGravity = gravity;
        applyScaleMode();
    }

    private void applyScaleMode() {
        if (mScaleMode != UIView.UIViewContentMode.FIT) {
            setContentMode(mScaleMode);
        }
        else if (mGravity == BKGeometry.BKGravity.Top || mGravity == BKGeometry.BKGravity.Left) {
            setScaleType(ScaleType.FIT_START);
        }
        else if (mGravity == BKGeometry.BKGravity.Bottom || mGravity == BKGeometry.BKGravity.Right) {
            setScaleType(ScaleType.FIT_END);
        }
        else {
            setScaleType(ScaleType.FIT_CENTER);
        }
    }
}
