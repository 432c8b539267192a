/*
 * Callbacks the application object sends to its delegate for launch, activation and backgrounding,
 * memory, notifications, push registration and URLs. Of these, UIApplication calls
 * applicationDidReceiveMemoryWarning from onTrimMemory and passes incoming URLs to
 * applicationOpenURL.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

/**
 * What the application tells its delegate, as UIApplicationDelegate. BKAppDelegate implements
 * every method.
 */
public interface UIApplicationDelegate {
    boolean applicationWillFinishLaunching(UIApplication application, Intent intent);
    boolean applicationDidFinishLaunching(UIApplication application, Intent intent);
    void applicationDidBecomeActive(UIApplication application);
    void applicationWillResignActive(UIApplication application);
    void applicationDidEnterBackground(UIApplication application);
    void applicationWillEnterForeground(UIApplication application);
    void applicationWillTerminate(UIApplication application);
    /**
     * Reached from onTrimMemory, at every level, only when a delegate is set.
     */
    void applicationDidReceiveMemoryWarning(UIApplication application);
    void applicationDidReceiveLocalNotification(UIApplication application, UILocalNotification localNotification);
    void applicationDidReceiveRemoteNotification(UIApplication application, HashMap<String, Object> userInfo);
    void applicationDidReceiveEventAction(UIApplication application, String action, Uri url);
    void applicationDidRegisterForRemoteNotificationsWithDeviceToken(UIApplication application, String deviceToken);
    void applicationDidFailToRegisterForRemoteNotificationsWithError(UIApplication application, int errorCode);
    /**
     * Whatever this returns is what handleIntentURL returns; the intent is the one that carried
     * the URL.
     */
    boolean applicationOpenURL(UIApplication application, Uri url, Intent intent);
}
