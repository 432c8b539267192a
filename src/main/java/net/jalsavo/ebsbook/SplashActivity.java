/*
 * Launch screen that forwards at once to MainViewController and passes on the launch intent's data
 * URI. When the launch comes from a tap on a Firebase notification, its string extras are also
 * passed on as notification data. finish removes this screen from the back stack.
 */
package net.jalsavo.ebsbook;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.basekit.BaseActivity;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, MainViewController.class);
        if (getIntent() != null) {
            HashMap<String, Object> notificationData = getNotificationData(getIntent());
            if (notificationData != null) {
                MainViewController.setNotificationData(notificationData);
            }
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        finish();
    }

    private HashMap<String, Object> getNotificationData(Intent intent) {
        Bundle extras = intent.getExtras();
        // The "google.message_id" extra marks an intent built from an FCM notification; any other
        // launch gives null and leaves stored notification data untouched.
        if (extras == null || extras.getString("google.message_id") == null) {
            return null;
        }
        HashMap<String, Object> notificationData = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only string values are kept; extras of other types are dropped.
            if (value instanceof String) {
                notificationData.put(key, value);
            }
        }
        return notificationData;
    }
}
