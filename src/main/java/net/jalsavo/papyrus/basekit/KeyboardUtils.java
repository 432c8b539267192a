package net.jalsavo.papyrus.basekit;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells the soft keyboard from the part of the window it covers: what the window's root view
 * has below the visible display frame.
 */
public class KeyboardUtils {

    /**
     * Covering more than this share of the root view counts as a keyboard; less is the
     * navigation bar.
     */
    private static final float KEYBOARD_MINIMUM_SHARE = 0.15f;

    public static boolean isKeyboardVisible(UIView view) {
        return getKeyboardHeight(view) > 0;
    }

    /**
     * The keyboard's height in pixels, 0 when it is hidden.
     */
    public static float getKeyboardHeight(UIView view) {
        View rootView = view.getRootView();
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int coveredHeight = rootView.getHeight() - visibleFrame.bottom;
        return (coveredHeight > rootView.getHeight() * KEYBOARD_MINIMUM_SHARE) ? coveredHeight : 0;
    }
}
