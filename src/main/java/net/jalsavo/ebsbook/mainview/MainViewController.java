/*
 * Holds notification data handed in from outside and delivers it to the application delegate once
 * onCreate or onResume runs.
 */
package net.jalsavo.ebsbook.mainview;

import android.os.Bundle;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.UIApplication;

public class MainViewController extends net.jalsavo.bookapp.mainview.MainViewController {
    /**
     * Static, so a payload set before any instance exists survives until the next onCreate or
     * onResume; null means nothing is pending.
     */
    private static HashMap<String, Object> sNotificationData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sNotificationData != null) {
            didReceiveNotification(sNotificationData);
        }
        // Cleared after delivery so the same payload is not dispatched again on a later resume.
        sNotificationData = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sNotificationData != null) {
            didReceiveNotification(sNotificationData);
        }
        sNotificationData = null;
    }

    /**
     * Forwards the payload to the shared application's delegate as a remote notification.
     */
    public void didReceiveNotification(HashMap<String, Object> notificationInfo) {
        UIApplication application = UIApplication.getSharedApplication();
        application.getDelegate().applicationDidReceiveRemoteNotification(application, notificationInfo);
    }

    public static void setNotificationData(HashMap<String, Object> notificationData) {
        sNotificationData = notificationData;
    }
}
