package net.jalsavo.papyrus.basekit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import net.jalsavo.papyrus.sbml.Size;

/**
 * An immutable image over a drawable (usually a bitmap). Its scale is pixels per point (2 for a
 * "@2x" file); its size is in points.
 */
public class UIImage {
    private final Drawable mDrawable;
    private final float mScale;

    public UIImage(Bitmap bitmap) {
        this(bitmap, 1);
    }

    public UIImage(Bitmap bitmap, float scale) {
        mDrawable = new BitmapDrawable(UIApplication.getSharedApplication().getResources(), bitmap);
        mScale = scale;
    }

    /**
     * The image in the file, or null when it cannot be read as one.
     */
    public static UIImage getImageWithContentsOfFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return (bitmap != null) ? new UIImage(bitmap) : null;
    }

    /**
     * A drawable of its own for each caller (sharing the pixels), so that every view can size it.
     */
    public Drawable getDrawable() {
        Drawable.ConstantState state = mDrawable.getConstantState();
        return (state != null) ? state.newDrawable() : mDrawable;
    }

    /**
     * The size in points: the pixel size divided by the scale.
     */
    public Size getSize() {
        Size pixelSize = getPixelSize();
        return new Size(pixelSize.width / mScale, pixelSize.height / mScale);
    }

    private Size getPixelSize() {
        if (mDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)mDrawable).getBitmap();
            return new Size(bitmap.getWidth(), bitmap.getHeight());
        }
        return new Size(mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
    }

    public Bitmap getBitmap() {
        if (mDrawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)mDrawable).getBitmap();
        }
        int width = Math.max((int)getPixelSize().width, 1);
        int height = Math.max((int)getPixelSize().height, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The image scaled to the size (in points, at the same scale); filter smooths the scaling.
     */
    public UIImage getResizedImageWithSize(Size size, boolean filter) {
        return new UIImage(Bitmap.createScaledBitmap(getBitmap(), (int)(size.width * mScale),
                (int)(size.height * mScale), filter), mScale);
    }
}
