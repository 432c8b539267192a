/*
 * Receives Firebase Cloud Messaging pushes and turns them into local notifications when the user
 * setting allows. A push's data keys are copied into a map: "t" and "m" override the notification
 * block's title and body, "i" and "b" give icon URLs, and "r" turns sound off when false. Both
 * icons are loaded before the notification is posted. The combined user info is handed to
 * MainViewController for the screen that a tap opens. All notifications share one ID, so each one
 * replaces the previous one.
 */
package net.jalsavo.ebsbook;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.basekit.BKImageLoader;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIApplication;
import net.jalsavo.papyrus.basekit.UIViewController;
import net.jalsavo.storebase.MainViewBaseController;
import net.jalsavo.storebase.UserSettings;

public class MessagingService extends FirebaseMessagingService {

    private static final int NOTIFICATION_ID = 1987574926;
    /**
     * Must match the channel created in createNotificationChannel, because on Android O and later
     * a notification posted to a channel that does not exist is not shown.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "general_channel_id";

    public static void createNotificationChannel(Context context) {
        SharedPreferences prefs = BaseKit.getDefaultPreferences();
        // The preference flag limits this to one run per install. Below Android O no channel is
        // created and the flag stays unset, so an upgraded device creates it then.
        if (! prefs.getBoolean("MessagingService:notificationChannelCreated", false)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // High importance lets these notifications appear as heads-up banners.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.notification_channel_general), importance);
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                channel.enableVibration(true);
                // Pattern in milliseconds: wait 100, vibrate 200, pause 100, vibrate 200.
                channel.setVibrationPattern(new long[]{100, 200, 100, 200});
                // Private visibility hides the notification's content on a secure lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(channel);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("MessagingService:notificationChannelCreated", true);
                editor.apply();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // With remote notifications turned off in the user settings, the push is dropped and
        // nothing is shown.
        if (UserSettings.getMainSettings().isRemoteNotificationEnabled()) {
            HashMap<String, Object> notificationData = getNotificationDataForRemoteMessage(remoteMessage);
            String title = getTitleForRemoteMessage(remoteMessage, notificationData);
            String message = getMessageForRemoteMessage(remoteMessage, notificationData);
            final HashMap<String, Object> userInfo = getUserInfoForRemoteMessage(title, message, notificationData);
            // Without a data payload there are no icon URLs, so the notification is posted at once
            // with sound on, and no notification data is handed to MainViewController.
            if (notificationData != null) {
                Uri smallIconURL = NSDictionary.getURLForKey(notificationData, "i");
                Uri largeIconURL = NSDictionary.getURLForKey(notificationData, "b");
                // Sound stays on when "r" is absent.
                final boolean enableSound = NSDictionary.getBoolForKey(notificationData, "r", true);
                loadImagesWithHandler(smallIconURL, largeIconURL, new RunBlock() {
                    @Override
                    public void run(Object data) {
                        // Slot 0 holds the small icon from "i" and slot 1 the large one from "b";
                        // a slot stays null when its URL was missing or the loader gave no image.
                        ArrayList<BitmapDrawable> images = (ArrayList<BitmapDrawable>) data;
                        Bitmap smallIcon = (images.get(0) != null) ? images.get(0).getBitmap() : null;
                        Bitmap largeIcon = (images.get(1) != null) ? images.get(1).getBitmap() : null;
                        // Stored before posting, so the data is in place by the time the
                        // notification is tapped.
                        MainViewController.setNotificationData(userInfo);
                        sendNotification(title, message, smallIcon, largeIcon, enableSound);
                    }
                });
            } else {
                sendNotification(title, message, null, null, true);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // Hands a new or refreshed FCM token to the app delegate as its device token.
        UIApplication app = UIApplication.getSharedApplication();
        app.getDelegate().applicationDidRegisterForRemoteNotificationsWithDeviceToken(app, token);
    }

    private void sendNotification(String title, String message, Bitmap smallIcon, Bitmap largeIcon, boolean enableSound) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Class<?> activityClass;
        // A tap reopens the topmost controller's class when it is a MainViewBaseController;
        // otherwise it goes through SplashActivity, which forwards to MainViewController.
        UIViewController viewController = UIViewController.getTopmostViewController();
        if (viewController instanceof MainViewBaseController) {
            activityClass = viewController.getClass();
        } else {
            activityClass = SplashActivity.class;
        }
        Intent intent = new Intent(this, activityClass);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent on each post; apps targeting Android 12 or later must give FLAG_IMMUTABLE or
        // FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_logo)
                .setLargeIcon(smallIcon)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Only takes effect before Android O; from O onward the channel's own sound setting
        // decides.
        if (enableSound) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // With a large image, the expanded view shows it as a big picture with the message as the
        // summary; without one, the expanded view shows the full message text.
        if (largeIcon != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(largeIcon);
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigLargeIcon(smallIcon);
            builder.setStyle(bigPictureStyle);
        } else {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(message);
            bigTextStyle.setBigContentTitle(title);
            builder.setStyle(bigTextStyle);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    // Runs the handler once both image slots are filled; a missing URL fills its slot with null.
    private void loadImagesWithHandler(Uri url1, Uri url2, final RunBlock handler) {
        BKImageLoader loader = BKImageLoader.getSharedLoader();
        // Each image keeps its own slot, whichever load finishes first.
        final ArrayList<BitmapDrawable> images = new ArrayList<>(Arrays.asList(null, null));
        // Counts the finished slots; a one-element array lets the callbacks change the count while
        // the variable stays final. Example: with only url2 given, the first else makes it 1, and
        // url2's callback raises it to 2 and runs the handler.
        final int[] filled = {0};
        // A null or empty URL string counts as missing.
        if (url1 != null && url1.toString() != null && url1.toString().length() > 0) {
            loader.loadImageAtURL(url1, new RunBlock() {
                @Override
                public void run(Object data) {
                    images.set(0, (BitmapDrawable) data);
                    if (++filled[0] == 2) {
                        handler.run(images);
                    }
                }
            });
        } else {
            filled[0]++;
        }
        if (url2 != null && url2.toString() != null && url2.toString().length() > 0) {
            loader.loadImageAtURL(url2, new RunBlock() {
                @Override
                public void run(Object data) {
                    images.set(1, (BitmapDrawable) data);
                    if (++filled[0] == 2) {
                        handler.run(images);
                    }
                }
            });
        } else {
            filled[0]++;
        }
        // With neither URL present, both else branches bring the count to 2 here, and no callback
        // exists that would run the handler.
        if (filled[0] == 2) {
            handler.run(images);
        }
    }

    /**
     * Copies the string-to-string data payload into an Object-valued map for the NSDictionary
     * helpers; an empty payload gives null.
     */
    private HashMap<String, Object> getNotificationDataForRemoteMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data.size() > 0) {
            HashMap<String, Object> notificationData = new HashMap<>();
            for (String key : data.keySet()) {
                notificationData.put(key, data.get(key));
            }
            return notificationData;
        } else {
            return null;
        }
    }

    private String getTitleForRemoteMessage(RemoteMessage message, HashMap<String, Object> notificationData) {
        // Without a notification block the fallback is an empty string. Example: data "t" of
        // "Sale" with a notification title of "Hi" gives "Sale"; with no "t" it gives "Hi".
        String title = (message.getNotification() != null) ? message.getNotification().getTitle() : "";
        return (notificationData != null ? NSDictionary.getStringForKey(notificationData, "t", title) : title);
    }

    private String getMessageForRemoteMessage(RemoteMessage message, HashMap<String, Object> notificationData) {
        // Same scheme as the title, with "m" overriding the notification body.
        String msg = (message.getNotification() != null) ? message.getNotification().getBody() : "";
        return (notificationData != null ? NSDictionary.getStringForKey(notificationData, "m", msg) : msg);
    }

    /**
     * Builds an "aps" entry holding an "alert" map of title and body, then adds the raw data keys;
     * putAll runs last, so a data key named "aps" would replace the built entry.
     */
    private HashMap<String, Object> getUserInfoForRemoteMessage(final String title, final String message, final HashMap<String, Object> notificationData) {
        HashMap<String, Object> userInfo = new HashMap<>();
        userInfo.put("aps", new HashMap<String, Object>() {{
            put("alert", new HashMap<String, Object>() {{
                put("title", title);
                put("body", message);
            }});
        }});
        if (notificationData != null) {
            userInfo.putAll(notificationData);
        }
        return userInfo;
    }
}
