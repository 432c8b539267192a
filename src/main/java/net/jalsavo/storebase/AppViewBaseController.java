/*
 * Main controller for one hosted app whose identifier and storage path are handed over through a
 * static slot before construction. When its view disappears it captures a screenshot and stores a
 * full-size and a thumbnail copy under that identifier, and on dismissal it tells the shared
 * delegate's main controller that the app closed.
 */
package net.jalsavo.storebase;

import net.jalsavo.papyrus.app.PackageStorage;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.sbml.Size;

public class AppViewBaseController extends MainViewBaseController
{
    /**
     * Only the latest call is kept; the next constructor consumes it and clears the slot, so each
     * call applies to one controller.
     */
    public static void setInitialParams(String identifier, String storagePath) {
        InitialParams params = new InitialParams();
        params.identifier = identifier;
        params.storagePath = storagePath;
        sInitialParams = params;
    }

    public AppViewBaseController() {
        super();

        if (sInitialParams != null) {
            setIdentifier(sInitialParams.identifier, sInitialParams.storagePath);
            sInitialParams = null;
        }
    }

    @Override
    protected void viewDidDisappear(boolean animated) {
        super.viewDidDisappear(animated);
        // Captured on each disappearance, so the stored screenshot follows the app's most recent
        // visible state.
        saveScreenshotForIdentifier(mIdentifier);
    }

    @Override
    public void didDismissViewController() {
        BookAppBaseDelegate delegate = (BookAppBaseDelegate) BKAppDelegate.getSharedDelegate();

        MainViewBaseController mainController = null;
        if (delegate != null) {
            mainController = delegate.getMainController();
        }

        // The closed-app notice goes out before the superclass handles dismissal; a missing
        // delegate or main controller skips it.
        if (mainController != null) {
            mainController.didCloseAppForIdentifier(mIdentifier);
        }

        super.didDismissViewController();
    }

    protected void saveScreenshotForIdentifier(final String identifier) {
        captureScreenshotWithHandler(new RunBlock() {
            @Override
            public void run(Object result) {
                UIImage screenshot = (UIImage) result;
                if (screenshot != null) {
                    // The storage obtained here is handed back through releaseMainStorage after
                    // both saves; a null capture skips both.
                    PackageStorage storage = PackageStorage.getMainStorage();
                    storage.saveScreenshotForIdentifier(identifier, false, screenshot);
                    UIImage thumbnail = getThumbnailForScreenshot(screenshot);
                    storage.saveScreenshotForIdentifier(identifier, true, thumbnail);
                    PackageStorage.releaseMainStorage(storage);
                }
            }
        });
    }

    protected UIImage getThumbnailForScreenshot(UIImage screenshot) {
        Size imageSize = screenshot.getSize();
        // The shorter side becomes 320 and the other keeps the aspect ratio: 640x1136 gives
        // 320x568, 1136x640 gives 568x320, and a square image takes the else branch and becomes
        // 320x320.
        float shortSideSize = 320;
        Size thumbSize;

        if (imageSize.width < imageSize.height) {
            thumbSize = new Size(shortSideSize, imageSize.height * shortSideSize / imageSize.width);
        } else {
            thumbSize = new Size(imageSize.width * shortSideSize / imageSize.height, shortSideSize);
        }

        return screenshot.getResizedImageWithSize(thumbSize, true);
    }

    @Override
    public void release() {
        super.release();
    }

    private static class InitialParams {
        public String identifier;
        public String storagePath;
    }

    private static InitialParams sInitialParams = null;
}
