/*
 * Robolectric tests of the push-message service: each test builds MessagingService, hands it a
 * RemoteMessage made from a Bundle as the system would, and waits for the notification it posts. A
 * local HTTP server started before each test serves a 48x24 PNG at /icon.png, so the "i" and "b"
 * data keys get real large-icon and picture URLs, while other paths have no handler. Tests cover
 * the channel, data keys that override title and body, a failing icon URL, the user setting that
 * drops messages, the tap that hands data to the catalog script, and a new token reaching the
 * store and script.
 */
package net.jalsavo.ebsbook;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.basekit.UIDevice;
import net.jalsavo.papyrus.store.StoreServer;
import net.jalsavo.storebase.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private HttpServer mServer;
    private String mBase;

    @Before
    public void startIconServer() throws Exception {
        BufferedImage image = new BufferedImage(48, 24, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, and mBase is built from the port actually
        // bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/icon.png", exchange -> {
            // The content length is the PNG's exact byte count; the body is then written and
            // closed by try-with-resources.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopIconServer() {
        mServer.stop(0);
        // Clears the notification data that the tap test leaves in MainViewController's static
        // state, so it cannot carry into later tests.
        MainViewController.setNotificationData(null);
    }

    @Test
    public void messagePostsNotificationWithIconsAndItsTapDeliversTheData() {
        NotificationManager manager = notificationManager();
        // The general channel already exists before any message arrives, named from the app's
        // string resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_channel_general),
                manager.getNotificationChannel("general_channel_id").getName());

        deliver("Hello", "World", "i", mBase + "/icon.png", "b", mBase + "/icon.png");

        Notification notification = awaitNotification("Hello");
        assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("general_channel_id", notification.getChannelId());
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The tap opens SplashActivity; the main controller then hands the data to the notify script.
        MainViewController main = AppTestSupport.launch(shadowOf(notification.contentIntent).getSavedIntent()).get();
        String events = AppTestSupport.catalogEvents(main);
        assertTrue(events, events.contains("\"name\":\"notify\"") && events.contains("\"title\":\"Hello\""));

        // The channel is made once per install, even when it was deleted since.
        manager.deleteNotificationChannel("general_channel_id");
        MessagingService.createNotificationChannel(main);
        assertNull(manager.getNotificationChannel("general_channel_id"));
    }

    @Test
    public void dataKeysOverrideTitleAndBodyAndEachIconKeepsItsSlot() {
        // "t" and "m" override the notification title and body, the body showing as big text; with
        // only "i" given, the picture slot stays empty.
        deliver("Hello", "World", "t", "Sale", "m", "Half price", "i", mBase + "/icon.png");

        Notification notification = awaitNotification("Sale");
        assertEquals("Half price", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertNotNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // A failing URL gives no icon; the new message replaces the one shown.
        deliver("Hello", "World", "i", mBase + "/missing.png");
        notification = awaitNotification("Hello");
        assertNull(notification.extras.get(Notification.EXTRA_LARGE_ICON));
    }

    @Test
    public void messageIsDroppedWhenUserTurnedNotificationsOff() {
        UserSettings.getMainSettings().setRemoteNotificationEnabled(false);

        deliver("Hello", "World", "t", "Sale");
        // Nothing is awaited here, so the loopers run a fixed 200 ms to let any posting happen
        // before the list is checked for emptiness.
        AppTestSupport.runFor(200);

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenReachesStoreAndCatalogScript() {
        MainViewController main = AppTestSupport.launch((android.net.Uri) null).get();

        // A fresh service instance is enough, since the token goes straight to onNewToken; 300 ms
        // of run time lets it reach the store and the catalog's script.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("token-5");
        AppTestSupport.runFor(300);

        assertEquals("token-5", UIDevice.getCurrentDevice().getDeviceToken());
        assertTrue(StoreServer.getSharedServer().getDeviceTokens().contains("token-5"));
        assertTrue(AppTestSupport.catalogEvents(main),
                AppTestSupport.catalogEvents(main).contains("{\"name\":\"register-notifications\",\"params\":{\"token\":\"token-5\"}}"));
    }

    /** Hands the message to the service as the system does: notification title and body, data pairs. */
    private static void deliver(String title, String body, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("google.message_id", "m1");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        // Data come as key and value in turn, so the count must be even; an odd one makes data[i +
        // 1] run past the array.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** Waits (bounded) until the one notification shown has this title. */
    private static Notification awaitNotification(String title) {
        // Polls up to 100 times with 50 ms of run time each, about five seconds in all, because
        // posting can follow later looper or background work.
        for (int i = 0; i < 100; i++) {
            List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
            if (!posted.isEmpty() && title.equals(String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                // Once the title matches, exactly one notification must be posted, which shows
                // that a new message replaced the one shown instead of adding another.
                assertEquals(1, posted.size());
                return posted.get(0);
            }
            AppTestSupport.runFor(50);
        }
        throw new AssertionError("no notification titled " + title);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
