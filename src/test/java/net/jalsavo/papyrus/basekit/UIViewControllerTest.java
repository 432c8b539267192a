package net.jalsavo.papyrus.basekit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.*;
import android.view.*;

import java.time.Duration;
import java.util.*;

import net.jalsavo.ebsbook.*;
import net.jalsavo.ebsbook.appview.AppViewController;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.sbml.*;
import net.jalsavo.storebase.AppViewBaseController;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import static android.view.View.*;
import static net.jalsavo.papyrus.basekit.UIView.UIViewContentMode.*;
import static net.jalsavo.ebsbook.AppTestSupport.runFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** View controllers over the main one; image views on a controller's view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UIViewControllerTest {
    static final ArrayList<String> sLog = new ArrayList<>();

    /** The app's controllers, noting when they appear (+) and disappear (-). */
    public static class Main extends MainViewController {
        @Override protected void viewWillAppear(boolean a) { super.viewWillAppear(a); sLog.add("main+"); }
        @Override protected void viewDidDisappear(boolean a) { super.viewDidDisappear(a); sLog.add("main-"); }
    }
    public static class App extends AppViewController {
        @Override protected void viewWillAppear(boolean a) { super.viewWillAppear(a); sLog.add("app+"); }
        @Override protected void viewDidDisappear(boolean a) { super.viewDidDisappear(a); sLog.add("app-"); }
    }

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(UIViewController.class, "sPresentingController", null);
    }

    /** Android's order: the presenter pauses, the presented one starts, the presenter stops. */
    private static ActivityController<App> start(ActivityController<?> below, Runnable beforeLayout) {
        below.pause();
        ActivityController<App> top = Robolectric.buildActivity(App.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        beforeLayout.run();
        top.start().resume().visible();
        runFor(100);
        below.stop();
        return top;
    }

    /** Android's order when the top one finishes. */
    private static void close(ActivityController<?> top, ActivityController<?> below) {
        assertTrue(top.get().isFinishing());
        top.pause();
        below.restart().resume();
        top.stop().destroy();
        runFor(100);
    }

    @Test
    public void presentedControllerAppearsOnceAndIsDismissedFromTheTopOrByBack() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ActivityController<Main> mc = Robolectric.buildActivity(Main.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        runFor(200);
        Main main = mc.get();
        ArrayList<String> done = new ArrayList<>();
        AppViewBaseController.setInitialParams("SampleApp", null);
        main.presentViewController(new Intent(main, App.class), true, () -> done.add("presented"));
        ActivityController<App> ac = start(mc, () -> assertEquals("[]", done.toString()));
        App app = ac.get();
        assertEquals("[presented]", done.toString());
        assertSame(main, app.getPresentingViewController());
        assertSame(app, main.getPresentedViewController());

        // an app opened now goes over the topmost; dismissing from the main one closes the top one
        main.openAppForIdentifier("SampleApp");
        ActivityController<App> top = start(ac, () -> {});
        assertSame(top.get(), UIViewController.getTopmostViewController());
        main.dismissViewController(false, () -> done.add("dismissed"));
        close(top, ac);
        assertEquals("[presented, dismissed]", done.toString());
        assertSame(app, UIViewController.getTopmostViewController());

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        close(ac, mc);
        assertNull(main.getPresentedViewController());
        assertEquals("[main+, main-, app+, app-, app+, app-, app+, app-, main+]", sLog.toString());
        sLog.clear();
    }

    @Test
    public void statusBarKeyboardAndResultsReachTheController() {
        MainViewController main = AppTestSupport.launch((Uri)null).get();
        View decor = main.getWindow().getDecorView();
        int layout = SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE;
        assertEquals(layout | SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());
        main.setStatusBarHidden(true, false);
        main.setStatusBarStyle(UIApplication.UIStatusBarStyle.LightContent);
        assertEquals(layout | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY, decor.getSystemUiVisibility());

        // the keyboard shrinks the window's visible frame
        ArrayList<String> keyboard = new ArrayList<>();
        for (String name : new String[] { UIWindow.UIKeyboardWillShowNotification, UIWindow.UIKeyboardWillHideNotification }) {
            NSNotificationCenter.getDefaultCenter().addObserver(this, name, info -> keyboard.add(name + " " + ((Rect)((Map<?, ?>)info).get(UIWindow.UIKeyboardFrameEndUserInfoKey)).height));
        }
        for (int covered : new int[] { 300, 300, 0 }) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - covered);
            decor.requestLayout();
            runFor(50);
        }
        NSNotificationCenter.getDefaultCenter().removeObserver(this);
        assertEquals("[KeyboardWillShow 300.0, KeyboardWillHide 0.0]", keyboard.toString());

        ArrayList<Object> results = new ArrayList<>();
        Intent pick = new Intent(Intent.ACTION_PICK);
        main.startActivityForResult(pick, 3, results::add);
        shadowOf(main).receiveResult(pick, -1, null);
        main.onActivityResult(3, 0, null);
        assertEquals("[-1]", results.toString());
    }

    private static UIImage image(int width, int height) {
        return new UIImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private static String size(Rect frame) {
        return (int)frame.width + "x" + (int)frame.height + " ";
    }

    @Test
    public void imageViewTakesFrameBorderCornersModesAndAnimationImages() {
        MainViewController main = AppTestSupport.launch((Uri)null).get();
        UIImageView view = new UIImageView(main, new Rect(10, 20, 100, 50));
        view.setAutoresizingMask(18);
        main.getView().addView(view);
        view.setFrame(new Rect(30, 40, 120, 60));
        runFor(50);
        assertEquals("30,40 120x60 18", view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + " " + view.getAutoresizingMask());
        view.setBackgroundColor(0xff00ff00);
        assertTrue(view.getBackground() instanceof ColorDrawable);
        view.setBorderColor(0xffff0000);
        view.setBorderWidth(0.5f);
        view.setCornerRadius(8);
        GradientDrawable background = (GradientDrawable)view.getBackground();
        assertEquals("8.0 1 ffff0000 ff00ff00", background.getCornerRadius() + " " + shadowOf(background).getStrokeWidth() + " "
                + Integer.toHexString(shadowOf(background).getStrokeColor()) + " " + Integer.toHexString(background.getColor().getDefaultColor()));
        String modes = "";
        for (UIView.UIViewContentMode mode : UIView.UIViewContentMode.values()) {
            view.setContentMode(mode);
            modes += view.getScaleType() + "/" + view.getContentMode() + " ";
        }
        assertEquals("FIT_XY/SCALE FIT_CENTER/FIT CENTER_CROP/FILL FIT_XY/SCALE ", modes);

        view.setAnimationImages(new ArrayList<>(Collections.nCopies(3, image(4, 4))));
        view.setAnimationDuration(300);
        view.setAnimationRepeatCount(2);
        view.startAnimating();
        AnimationDrawable frames = (AnimationDrawable)view.getDrawable();
        assertEquals(300, frames.getNumberOfFrames() * frames.getDuration(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertTrue(frames.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(frames.isRunning());
    }

    @Test
    public void imageScrollViewFitsFillsCentresResetsOnLayoutAndZoomsOnDoubleTap() {
        MainViewController main = AppTestSupport.launch((Uri)null).get();
        BKImageScrollView view = new BKImageScrollView(main, new Rect(0, 0, 300, 200));
        main.getView().addView(view);
        view.setImage(image(1200, 400));
        String frames = "";
        for (UIView.UIViewContentMode mode : new UIView.UIViewContentMode[] { CENTER, FILL, FIT }) {
            view.setScaleMode(mode);
            frames += size(view.mImageView.getFrame());
        }
        view.setZoomScale(2);
        view.setContentOffset(new Point(100, 50));
        view.setFrame(new Rect(0, 0, 150, 100));
        runFor(50);
        frames += size(view.mImageView.getFrame()) + view.getContentOffset().x + " " + view.mScrollView.getZoomScale();
        assertEquals("1200x400 600x200 300x200 150x100 0.0 2.0", frames);

        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { 0, 1, 0, 1 }) {
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now += 50, action, at[0] + 40, at[1] + 30, 0));
        }
        assertEquals("zoomToPoint: 20.000000, 15.000000", ShadowLog.getLogsForTag("BKImageScrollView").get(0).msg);
    }

    @Test
    public void zoomLimitsFollowTheImagesPixelWidth() {
        BKImageScrollView view = new BKImageScrollView(RuntimeEnvironment.getApplication(), new Rect(0, 0, 300, 200));
        view.setScaleMode(FIT);
        view.setImage(image(1200, 400)); // shown 300 wide, so 1:1 at zoom 4
        String zooms = "";
        for (float[] limits : new float[][] { { 0, 0, 100 }, { 1.5f, 0.1f, 100 }, { 1.5f, 0.1f, 0.01f }, { 1.5f, 0.5f, 0.01f } }) {
            view.setMaximumImageScale(limits[0]);
            view.setMinimumImageScale(limits[1]);
            view.setZoomScale(limits[2]);
            zooms += view.mScrollView.getZoomScale() + " ";
        }
        view.setImage(image(60, 20));
        view.setZoomScale(100);
        assertEquals("8.0 6.0 0.4 1.0 1.0", zooms + view.mScrollView.getZoomScale());
    }
}
