/*
 * Application entry point that installs MainAppDelegate as the delegate and creates the
 * notification channel when the process starts.
 */
package net.jalsavo.ebsbook;

import net.jalsavo.papyrus.basekit.UIApplication;

public class MainApplication extends UIApplication {
    public MainApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setDelegate(new MainAppDelegate());
        MessagingService.createNotificationChannel(this);
    }
}
