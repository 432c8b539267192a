/*
 * Declares a delegate with two callbacks, for a notification response and for presenting a
 * notification, each given the center.
 */
package net.jalsavo.papyrus.basekit;

public class UNUserNotificationCenter
{
    public interface Delegate {
        void userNotificationCenterDidReceiveNotificationResponse(UNUserNotificationCenter center);
        void userNotificationCenterWillPresentNotification(UNUserNotificationCenter center);
    }
}
