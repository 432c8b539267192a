package net.jalsavo.ebsbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import net.jalsavo.ebsbook.mainview.MainViewController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in a test as the launcher does: SplashActivity with the launch intent, then the
 * main controller it starts.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static ActivityController<MainViewController> launch(Uri data) {
        Intent intent = new Intent(data != null ? Intent.ACTION_VIEW : Intent.ACTION_MAIN, data);
        return launch(intent);
    }

    public static ActivityController<MainViewController> launch(Intent launchIntent) {
        Robolectric.buildActivity(SplashActivity.class, launchIntent).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainViewController> controller = Robolectric.buildActivity(MainViewController.class, next).setup();
        runFor(200);
        return controller;
    }

    /** Lets the main looper run for the given time, and the background threads with it. */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds (at most 20 s), and fails if it never does. */
    public static void runUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            runFor(50);
        }
        org.junit.Assert.assertTrue(condition.getAsBoolean());
    }

    /** What the main catalog's scripts recorded (main.js "events"), as JSON. */
    public static String catalogEvents(Activity activity) {
        try {
            java.lang.reflect.Method method = net.jalsavo.storebase.StoreBaseView.class.getDeclaredMethod("getScriptContext");
            method.setAccessible(true);
            Object context = method.invoke(activity.findViewById(R.id.catalog_view));
            return (String) ((net.jalsavo.papyrus.basekit.JSContext) context).evaluateScript("JSON.stringify(events)");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the object of the page's id as a user does, at its centre on the screen. */
    public static void tap(Activity activity, String id) {
        android.view.View view = ((net.jalsavo.storebase.StoreBaseView)activity.findViewById(R.id.catalog_view)).getObjectViewForIdentifier(id);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f, y = location[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        runFor(100);
    }

    /** The next activity that the app started, built and shown, or null. */
    public static Activity startNextActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            runFor(200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
