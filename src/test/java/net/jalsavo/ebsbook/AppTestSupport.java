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
