package net.jalsavo.ebsbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of Android under Robolectric, and nothing more. It creates the
 * application (MainApplication, from the manifest), starts SplashActivity with the launcher intent
 * and follows each activity it starts, then prints the screen's view tree with its texts and writes
 * a PNG of it. Not run by the test command; the README's start command runs it. Options, as system
 * properties:
 *   launch.uri         data URI of the launch (a link, e.g. net.jalsavo.ebsbook://event/E1)
 *   launch.link        a second link, handed as a new intent to the running main activity
 *   launch.message     a push message handed to MessagingService first: "title|body|k=v,k=v"
 *   launch.extras      the launch comes from a notification with these extras: "k=v,k=v"
 *   launch.debuggable  "true" marks the build debuggable, as a debug build is (starts the console)
 *   launch.wait        seconds the app keeps running after the launch (for the console)
 *   launch.png         where the PNG goes (default target/screen.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launcher {
    private ActivityController<?> mMainController;

    @Test
    public void launch() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("launch.debuggable")) {
            application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        }

        String message = System.getProperty("launch.message");
        if (message != null) {
            deliverMessage(message);
        }

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("launch.uri") != null) {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("launch.uri")));
        }
        String extras = System.getProperty("launch.extras");
        if (extras != null) {
            launch.putExtra("google.message_id", "launcher");
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                launch.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        Activity top = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        top = followStartedActivities(top);

        String link = System.getProperty("launch.link");
        if (link != null && mMainController != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setClass(application, net.jalsavo.ebsbook.mainview.MainViewController.class);
            // Android pauses the activity before onNewIntent and resumes it after; onResume hands the link on.
            mMainController.pause().newIntent(intent).resume();
            top = followStartedActivities(top);
        }

        long waitSeconds = Long.getLong("launch.wait", 0);
        for (long i = 0; i < waitSeconds * 10; i++) {
            run(100);
        }

        System.out.println("== screen: " + top.getClass().getName());
        printTree(top.getWindow().getDecorView(), "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        printNotifications(application);
        writePng(top.getWindow().getDecorView(), System.getProperty("launch.png", "target/screen.png"));
    }

    /** Lets the main looper and the background threads run for the given time. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private Activity followStartedActivities(Activity top) throws Exception {
        run(1000);
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("== started: " + cls.getName() + " " + next);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
            if (controller.get() instanceof net.jalsavo.ebsbook.mainview.MainViewController) {
                mMainController = controller;
            }
            top = controller.get();
            run(1000);
        }
        return top;
    }

    private static void deliverMessage(String message) {
        String[] parts = message.split("\\|", 3);
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "launcher");
        if (parts[0].length() > 0 || (parts.length > 1 && parts[1].length() > 0)) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", parts[0]);
            bundle.putString("gcm.n.body", parts.length > 1 ? parts[1] : "");
        }
        if (parts.length > 2) {
            for (String pair : parts[2].split(",")) {
                String[] kv = pair.split("=", 2);
                bundle.putString(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static void printNotifications(Context context) throws InterruptedException {
        run(1000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Bundle extras = notification.extras;
            System.out.println("== notification: title=" + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " text=" + extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " largeIcon=" + (extras.get(Notification.EXTRA_LARGE_ICON) != null)
                    + " picture=" + (extras.get(Notification.EXTRA_PICTURE) != null)
                    + " sound=" + notification.sound
                    + " channel=" + notification.getChannelId());
        }
    }

    private static void printTree(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        line.append(String.format(" [%d,%d %dx%d]", view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()));
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void writePng(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== png: " + path);
    }
}
