package net.jalsavo.papyrus.basekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The app's view-controller base: a UIMainViewController whose view comes from the layout named
 * by getXmlName().
 */
public class BKViewController extends UIMainViewController {
    /**
     * Called once when the app terminates, after the main activity is gone; subclasses let go of
     * what their view held.
     */
    public void viewDidUnload() {
    }

    /**
     * Draws the view as it is now into a UIImage for the handler; null while it has no size.
     */
    public void captureScreenshotWithHandler(RunBlock handler) {
        UIView view = getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            handler.run(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.run(new UIImage(bitmap));
    }
}
