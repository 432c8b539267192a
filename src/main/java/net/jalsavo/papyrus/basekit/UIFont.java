package net.jalsavo.papyrus.basekit;

import android.graphics.Typeface;

/**
 * A typeface at a size (in pixels, like frames).
 */
public class UIFont {
    private final Typeface mTypeface;
    private final float mPointSize;

    public UIFont(Typeface typeface, float pointSize) {
        mTypeface = typeface;
        mPointSize = pointSize;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public float getPointSize() {
        return mPointSize;
    }
}
