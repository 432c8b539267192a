/*
 * Tests of controller presentation, appearance callbacks, status bar flags, keyboard
 * notifications, activity results and the image views. Robolectric's ActivityControllers are
 * driven by hand so that activity lifecycles overlap the way Android's do. Main and App log their
 * appearance callbacks into a static list, and start and close reproduce the pause, resume and
 * stop order of one screen coming over or leaving another.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.*;
import android.os.*;
import android.view.*;

import java.time.Duration;
import java.util.*;

import net.jalsavo.ebsbook.appview.AppViewController;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.sbml.*;
import net.jalsavo.storebase.AppViewBaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import static net.jalsavo.ebsbook.AppTestSupport.*;
import static net.jalsavo.papyrus.basekit.UIView.UIViewContentMode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UIViewControllerTest {
    /**
     * Appearance log in call order. Only the first test uses Main and App, so the log it checks
     * holds only that test's entries.
     */
    static final ArrayList<String> sLog = new ArrayList<>();

    public static class Main extends MainViewController {
        @Override protected void viewWillAppear(boolean a) { super.viewWillAppear(a); sLog.add("main+"); }
        @Override protected void viewDidDisappear(boolean a) { super.viewDidDisappear(a); sLog.add("main-"); }
    }
    public static class App extends AppViewController {
        @Override protected void viewWillAppear(boolean a) { super.viewWillAppear(a); sLog.add("app+"); }
        @Override protected void viewDidDisappear(boolean a) { super.viewDidDisappear(a); sLog.add("app-"); }
    }

    /**
     * Brings the next started activity over below, in Android's order: pause below, create top,
     * start and resume top, then stop below. beforeLayout runs between create and start, so a
     * caller can check that a completion has not fired yet.
     */
    private static ActivityController<App> start(ActivityController<?> below, Runnable beforeLayout) {
        below.pause();
        var top = Robolectric.buildActivity(App.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        beforeLayout.run();
        top.start().resume().visible();
        runFor(200);
        below.stop();
        return top;
    }

    /**
     * The dismissal must already have finished top. Below resumes before top is stopped and
     * destroyed, as when Android closes a screen.
     */
    private static void close(ActivityController<?> top, ActivityController<?> below) {
        assertTrue(top.get().isFinishing());
        top.pause();
        below.restart().resume();
        top.stop().destroy();
        runFor(100);
    }

    @Test
    public void presentDismissAppearStatusBarKeyboardAndResults() {
        var mc = Robolectric.buildActivity(Main.class).setup();
        runFor(200);
        var main = mc.get();
        var done = new StringBuilder();
        AppViewBaseController.setInitialParams("SampleApp", null);
        main.presentViewController(new Intent(main, App.class), true, () -> done.append("presented "));
        // The completion is still empty while the new activity is only created, and it is filled
        // once the activity is shown.
        var ac = start(mc, () -> assertEquals("", done.toString()));
        assertEquals("presented ", done.toString());

        main.openAppForIdentifier("SampleApp");
        var top = start(ac, () -> {});
        // Main dismisses the top of the stack, the second App, and the first App becomes topmost
        // again.
        main.dismissViewController(false, () -> done.append("dismissed"));
        close(top, ac);
        assertEquals("presented dismissed", done.toString());
        assertSame(ac.get(), UIViewController.getTopmostViewController());

        main.dismissViewController(true, null);
        close(ac, mc);
        // Disappearance is logged when a controller pauses, before the next one resumes. For
        // example, main- comes before the first app+, and each app- comes before the screen
        // beneath reappears.
        assertEquals("[main+, main-, app+, app-, app+, app-, app+, app-, main+]", sLog.toString());

        var decor = main.getWindow().getDecorView();
        // layout full screen and stable; light status bar
        assertEquals(0x2500, decor.getSystemUiVisibility());
        main.setStatusBarHidden(true, false);
        main.setStatusBarStyle(UIApplication.UIStatusBarStyle.LightContent);
        // hidden: immersive sticky, full screen, no navigation
        assertEquals(0x1506, decor.getSystemUiVisibility());

        // a keyboard shrinks the window's visible frame
        var keyboard = new ArrayList<String>();
        var center = NSNotificationCenter.getDefaultCenter();
        for (String name : new String[] { "KeyboardWillShow", "KeyboardWillHide" }) {
            center.addObserver(this, name, info -> keyboard.add(name + ((Rect)((Map<?, ?>)info).get("KeyboardFrameEnd")).height));
        }
        // The second 300 repeats an unchanged covered height and posts nothing. Restoring the full
        // height posts a hide with a zero-height end frame.
        for (int covered : new int[] { 300, 300, 0 }) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - covered);
            decor.requestLayout();
            runFor(50);
        }
        center.removeObserver(this);
        assertEquals("[KeyboardWillShow300.0, KeyboardWillHide0.0]", keyboard.toString());

        var results = new ArrayList<Object>();
        // Of the two results with request code 3, only the first, -1, reaches the callback. The
        // one with code 0 adds nothing.
        main.startActivityForResult(new Intent(Intent.ACTION_PICK), 3, results::add);
        main.onActivityResult(3, -1, null);
        main.onActivityResult(3, 0, null);
        assertEquals("[-1]", results.toString());
    }

    @Test
    public void nativeControllerLeavesNoPresenterForALaterScreen() {
        var mc = Robolectric.buildActivity(MainViewController.class).setup();
        runFor(200);
        var main = mc.get();
        main.presentViewController(new UINativeController(), false, null);
        // Takes the intent started by presenting the native controller, so the next read returns
        // the AppViewController intent.
        shadowOf(main).getNextStartedActivity();
        // A screen started later, not presented, belongs to no presenter.
        AppViewBaseController.setInitialParams("SampleApp", null);
        main.startActivity(new Intent(main, AppViewController.class));
        var top = Robolectric.buildActivity(AppViewController.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals("null null", main.getPresentedViewController() + " " + top.get().getPresentingViewController());
    }

    /**
     * A blank ARGB image of the given pixel size.
     */
    private static UIImage image(int w, int h) {
        return new UIImage(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void imageViewsOnControllerView() {
        var main = launch((Uri)null).get();
        var view = new UIImageView(main, new Rect(10, 20, 100, 50));
        view.setAutoresizingMask(18);
        main.getView().addView(view);
        // This Rect is origin plus size, so the frame becomes 30,40 with a size of 120x60.
        // setBounds then changes only the size and keeps the position.
        view.setFrame(new Rect(30, 40, 120, 60));
        runFor(50);
        String seen = view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + " " + view.getAutoresizingMask();
        view.setBounds(new Rect(0, 0, 100, 50));
        seen += " " + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight();
        view.setBackgroundColor(0xff00ff00);
        view.setBorderColor(0xffff0000);
        // A half-point border becomes a 1-pixel stroke. Read back as a signed int, the red
        // 0xffff0000 is -65536.
        view.setBorderWidth(0.5f);
        view.setCornerRadius(8);
        var background = (GradientDrawable)view.getBackground();
        seen += " " + background.getCornerRadius() + " " + shadowOf(background).getStrokeWidth() + " " + shadowOf(background).getStrokeColor();
        // Modes go in declaration order. The last one has no scale type of its own: it sets FIT_XY
        // and reads back as SCALE, so the content mode read back follows the scale type.
        for (UIView.UIViewContentMode mode : UIView.UIViewContentMode.values()) {
            view.setContentMode(mode);
            seen += " " + view.getScaleType() + "/" + view.getContentMode();
        }
        assertEquals("30,40 120x60 18 30,40 100x50 8.0 1 -65536 FIT_XY/SCALE FIT_CENTER/FIT CENTER_CROP/FILL FIT_XY/SCALE", seen);

        // Three frames over 300 ms, repeated twice, run for 600 ms in total.
        view.setAnimationImages(new ArrayList<>(Collections.nCopies(3, image(4, 4))));
        view.setAnimationDuration(300);
        view.setAnimationRepeatCount(2);
        view.startAnimating();
        var looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(300));
        // Started again, it runs its full count from now.
        view.startAnimating();
        var frames = (AnimationDrawable)view.getDrawable();
        // The restart after 300 ms resets the count, so the animation still runs at 599 ms and has
        // stopped at 600 ms after the restart.
        looper.idleFor(Duration.ofMillis(599));
        assertTrue(frames.isRunning());
        looper.idleFor(Duration.ofMillis(1));
        assertFalse(frames.isRunning());

        var scroll = new BKImageScrollView(main, new Rect(0, 0, 300, 200));
        main.getView().addView(scroll);
        scroll.setImage(image(1200, 400));
        seen = "";
        // Showing 1200x400 in a 300x200 view: CENTER keeps the width at 1200, FILL scales the
        // height to 200 and gives a width of 600, and FIT scales the width to 300.
        for (UIView.UIViewContentMode mode : new UIView.UIViewContentMode[] { CENTER, FILL, FIT }) {
            scroll.setScaleMode(mode);
            seen += scroll.mImageView.getFrame().width + " ";
        }
        scroll.setZoomScale(2);
        scroll.setContentOffset(new Point(100, 50));
        // At the 150x100 frame, FIT shows 150x50, which is 300x100 at zoom 2. That fits the
        // 100-pixel height, so the vertical offset is clamped to 0.
        scroll.setFrame(new Rect(0, 0, 150, 100));
        runFor(50);
        seen += scroll.mImageView.getFrame().width + " " + scroll.getContentOffset().y + " " + scroll.mScrollView.getZoomScale();
        assertEquals("1200.0 600.0 300.0 150.0 0.0 2.0", seen);

        long now = SystemClock.uptimeMillis();
        // Down, up, down, up at 40,30, 50 ms apart, make a double tap. The logged point is the
        // touch divided by zoom 2.0, giving 20,15.
        for (int action : new int[] { 0, 1, 0, 1 }) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, action, 40, 30, 0));
        }
        assertEquals("zoomToPoint: 20.000000, 15.000000", ShadowLog.getLogsForTag("BKImageScrollView").get(0).msg);
    }

    @Test
    public void zoomLimitsFollowTheImagesPixelWidth() {
        var view = new BKImageScrollView(RuntimeEnvironment.getApplication(), new Rect(0, 0, 300, 200));
        view.setScaleMode(FIT);
        // The zoom is 8.0 when the maximum image scale is 0, which is 1:1 at zoom 4 times 2. A
        // maximum of 1.5 caps the zoom at 6.0, and a minimum of 0.1 stops it at 0.4. For the 60x20
        // image, 1:1 falls at zoom 0.2, yet zoom 100 gives 1.0, so the upper limit does not go
        // below 1.
        view.setImage(image(1200, 400)); // shown 300 wide, so 1:1 at zoom 4
        String zooms = "";
        for (float[] limits : new float[][] { { 0, 0, 100 }, { 1.5f, 0.1f, 100 }, { 1.5f, 0.1f, 0.01f } }) {
            view.setMaximumImageScale(limits[0]);
            view.setMinimumImageScale(limits[1]);
            view.setZoomScale(limits[2]);
            zooms += view.mScrollView.getZoomScale() + " ";
        }
        view.setImage(image(60, 20));
        view.setZoomScale(100);
        assertEquals("8.0 6.0 0.4 1.0", zooms + view.mScrollView.getZoomScale());
    }

    @Test
    public void imageScrollViewScrollsToTheBottomOfAnImageALittleTaller() {
        var view = new BKImageScrollView(RuntimeEnvironment.getApplication(), new Rect(0, 0, 300, 200));
        view.setScaleMode(CENTER);
        view.setImage(image(300, 300));
        view.scrollToBottom();
        // A 300x300 image in a 300x200 view at CENTER scrolls down by 300 - 200 = 100.
        assertEquals(100, view.getContentOffset().y, 0);
    }
}
