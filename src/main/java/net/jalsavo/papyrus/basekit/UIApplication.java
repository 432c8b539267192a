package net.jalsavo.papyrus.basekit;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The application object, as UIApplication: the shared instance, its delegate, the root view
 * controller (the main activity), URL opening, orientation and the idle timer.
 */
public class UIApplication extends Application {
    public enum UIInterfaceOrientation {
        Unknown, Portrait, PortraitUpsideDown, LandscapeLeft, LandscapeRight
    }

    public enum UIStatusBarStyle {
        Default, LightContent
    }

    /**
     * Portrait, upside down, landscape left and right, as UIKit's bit mask.
     */
    public static final int UIInterfaceOrientationMaskAll = 30;

    private static UIApplication sSharedApplication;

    private UIApplicationDelegate mDelegate;

    public UIApplication() {
        // Set as soon as the object exists; its context is usable from attach on.
        sSharedApplication = this;
    }

    public static UIApplication getSharedApplication() {
        return sSharedApplication;
    }

    public UIApplicationDelegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(UIApplicationDelegate delegate) {
        mDelegate = delegate;
    }

    public UIViewController getRootViewController() {
        return (UIViewController)BaseKit.getMainActivity();
    }

    /**
     * A URL that launched or reached the main activity goes to the delegate.
     */
    public boolean handleIntentURL(Intent intent, Uri url) {
        return mDelegate.applicationOpenURL(this, url, intent);
    }

    /**
     * Hands the URL to the system; false when no app takes it.
     */
    public boolean openURL(Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean canOpenURL(Uri url) {
        return new Intent(Intent.ACTION_VIEW, url).resolveActivity(getPackageManager()) != null;
    }

    /**
     * From the display's rotation: on a portrait screen 180 and 270 are upside down; on a
     * landscape screen 90 and 180 are landscape right (the top turned left).
     */
    public UIInterfaceOrientation getStatusBarOrientation() {
        Display display = ((DisplayManager)getSystemService(DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        int rotation = display.getRotation();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            boolean upsideDown = (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270);
            return upsideDown ? UIInterfaceOrientation.PortraitUpsideDown : UIInterfaceOrientation.Portrait;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            boolean right = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180);
            return right ? UIInterfaceOrientation.LandscapeRight : UIInterfaceOrientation.LandscapeLeft;
        }
        return UIInterfaceOrientation.Unknown;
    }

    /**
     * Disabling the idle timer keeps the screen of the topmost activity on.
     */
    public void setIdleTimerDisabled(boolean disabled) {
        Activity activity = BaseKit.getTopmostActivity();
        if (activity != null) {
            if (disabled) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level is a memory warning, as for the view controllers.
        if (mDelegate != null) {
            mDelegate.applicationDidReceiveMemoryWarning(this);
        }
    }
}
