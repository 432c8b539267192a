package net.jalsavo.papyrus.basekit;

import android.graphics.Bitmap;

/**
 * A buffer of pixels (a mutable bitmap) that scripts hand around.
 */
public class BKImageBuffer {
    private Bitmap mBitmap;

    public BKImageBuffer(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * The buffer seen from script, with its read-only width and height. Handed back to Java, it is
     * the buffer again.
     */
    public static class Bridge extends JSObject {
        private BKImageBuffer mBuffer;

        public Bridge(BKScriptContext context, BKImageBuffer buffer) {
            super(context);
            mBuffer = buffer;
            defineProperty("width", buffer.mBitmap.getWidth(), READONLY);
            defineProperty("height", buffer.mBitmap.getHeight(), READONLY);
        }

        @Override
        public Object unwrap() {
            return mBuffer;
        }
    }
}
