/*
 * Application delegate that sets up observer lists and the audio session at launch, routes
 * incoming notifications and event actions to overridable hooks, and shows toasts and alert
 * dialogs over the topmost view controller. Launch runs in two steps:
 * applicationWillFinishLaunching creates the three observer lists before anything can register,
 * and applicationDidFinishLaunching binds the main activity as the root controller. Audio focus
 * changes and orientation changes fan out to registered observers while the matching list's lock
 * is held. Many hooks are empty or return fixed values here, which leaves the behaviour to
 * overrides.
 */
package net.jalsavo.papyrus.basekit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.R;

public class BKAppDelegate implements
        UIApplicationDelegate,
        AudioManager.OnAudioFocusChangeListener,
        UNUserNotificationCenter.Delegate
{
    private BKViewController mViewController;
    protected ArrayList<BKAudioSession.Observer> mAudioObservers;
    protected ArrayList<BKDevice.Observer> mDeviceObservers;
    protected ArrayList<BKNetwork.Observer> mNetworkObservers;

    //==================================================================
    // <UIApplication Methods>
    //==================================================================

    public static BKAppDelegate getSharedDelegate() {
        // Looks up the delegate on the shared UIApplication on every call and caches it in
        // sSharedDelegate; the cast throws ClassCastException if the installed delegate is not a
        // BKAppDelegate.
        UIApplication app = UIApplication.getSharedApplication();
        BKAppDelegate appDelegate = (BKAppDelegate)app.getDelegate();
        return sSharedDelegate = appDelegate;
    }

    public static BKViewController getRootController() {
        UIApplication app = UIApplication.getSharedApplication();
        // Same fresh lookup and caching for the root view controller, which must be a
        // BKViewController.
        BKViewController viewController = (BKViewController)app.getRootViewController();
        return sRootViewController = viewController;
    }

    private static BKAppDelegate sSharedDelegate;
    private static BKViewController sRootViewController;

    //==================================================================
    // </UIApplication Methods>
    //==================================================================

    //==================================================================
    // <UIApplicationDelegate>
    //==================================================================

    @Override
    public boolean applicationWillFinishLaunching(UIApplication application, Intent intent) {
        // The lists are created here, before any observer can be added; the add, remove and
        // enumerate methods lock on these list objects and throw NullPointerException if called
        // before launch.
        mAudioObservers = new ArrayList<>();
        mDeviceObservers = new ArrayList<>();
        mNetworkObservers = new ArrayList<>();

        BKAudioSession.initialize();

        addUserNotifications();
        addAudioNotification();

        // A launch intent that carries extras is treated as a remote notification and reaches
        // didReceiveNotification before applicationDidFinishLaunching binds the view controller.
        handleRemoteNotificationForLaunchOptions(intent);
        return true;
    }

    @Override
    public boolean applicationDidFinishLaunching(UIApplication application, Intent intent) {
        // The main activity doubles as the root view controller and must be a BKViewController;
        // applicationWillTerminate later calls viewDidUnload on it.
        mViewController = (BKViewController)BaseKit.getMainActivity();
        mViewController.didFinishLaunching();
        return true;
    }

    @Override
    public void applicationDidBecomeActive(UIApplication application) {
    }

    @Override
    public void applicationWillResignActive(UIApplication application) {
    }

    @Override
    public void applicationDidEnterBackground(UIApplication application) {
    }

    @Override
    public void applicationWillEnterForeground(UIApplication application) {
    }

    @Override
    public void applicationWillTerminate(UIApplication application) {
        mViewController.viewDidUnload();

        // The removals mirror addUserNotifications and addAudioNotification from launch.
        removeUserNotifications();
        removeAudioNotification();
    }

    @Override
    public void applicationDidReceiveMemoryWarning(UIApplication application) {
    }

    @Override
    public void applicationDidReceiveLocalNotification(UIApplication application, UILocalNotification localNotification) {
    }

    @Override
    public void applicationDidReceiveRemoteNotification(UIApplication application, HashMap<String, Object> userInfo) {
        // The message is taken from the payload's aps entry and may be null when there is none.
        String message = getMessageForRemoteNotification(userInfo);
        didReceiveNotification(userInfo, message);
    }

    @Override
    public void applicationDidReceiveEventAction(UIApplication application, String action, Uri url) {
        didReceiveEventAction(action, url);
    }

    @Override
    public void applicationDidRegisterForRemoteNotificationsWithDeviceToken(UIApplication application, String deviceToken) {
    }

    @Override
    public void applicationDidFailToRegisterForRemoteNotificationsWithError(UIApplication application, int errorCode) {
    }

    @Override
    public boolean applicationOpenURL(UIApplication application, Uri url, Intent intent) {
        // Returns false, declining every request to open a URL.
        return false;
    }

    //==================================================================
    // </UIApplicationDelegate>
    //==================================================================

    //==================================================================
    // <UNUserNotificationCenterDelegate>
    //==================================================================

    @Override
    public void userNotificationCenterDidReceiveNotificationResponse(UNUserNotificationCenter center) {
    }

    @Override
    public void userNotificationCenterWillPresentNotification(UNUserNotificationCenter center) {
        // shouldIgnoreNotificationForForeground returns false here, so willPresentNotification
        // runs only when an override returns true; it is called with null rather than a payload.
        if (shouldIgnoreNotificationForForeground(null)) {
            willPresentNotification();
        }
    }

    //==================================================================
    // </UNUserNotificationCenterDelegate>
    //==================================================================

    //==================================================================
    // <AudioManager.OnAudioFocusChangeListener>
    //==================================================================

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus change codes from AudioManager reach every audio observer unchanged.
        didChangeAudioRoute(focusChange);
    }

    //==================================================================
    // </AudioManager.OnAudioFocusChangeListener>
    //==================================================================

    //==================================================================
    // <Observers>
    //==================================================================

    public void addAudioObserver(BKAudioSession.Observer observer) {
        // Locking on the list guards concurrent add, remove and enumerate; an observer already
        // present is not added twice, so each one is notified once per event.
        synchronized (mAudioObservers) {
            if (mAudioObservers.contains(observer) == false) {
                mAudioObservers.add(observer);
            }
        }
    }

    public void removeAudioObserver(BKAudioSession.Observer observer) {
        synchronized (mAudioObservers) {
            // Removing an observer that was never added leaves the list unchanged.
            mAudioObservers.remove(observer);
        }
    }

    public void enumerateAudioObserversWithHandler(RunBlock block) {
        synchronized (mAudioObservers) {
            // The block runs while the lock is held, so adds and removes from other threads wait
            // until the loop ends; adding or removing from inside the block on the same thread
            // changes the list during iteration and throws ConcurrentModificationException.
            for (BKAudioSession.Observer o : mAudioObservers) {
                block.run(o);
            }
        }
    }

    public void addDeviceObserver(BKDevice.Observer observer) {
        synchronized (mDeviceObservers) {
            if (mDeviceObservers.contains(observer) == false) {
                mDeviceObservers.add(observer);
            }
        }
    }

    public void removeDeviceObserver(BKDevice.Observer observer) {
        synchronized (mDeviceObservers) {
            mDeviceObservers.remove(observer);
        }
    }

    public void enumerateDeviceObserversWithHandler(RunBlock block) {
        synchronized (mDeviceObservers) {
            // Same locking and the same rule about changing the list inside the block as for audio
            // observers.
            for (BKDevice.Observer o : mDeviceObservers) {
                block.run(o);
            }
        }
    }

    public void addNetworkObserver(BKNetwork.Observer observer) {
        synchronized (mNetworkObservers) {
            if (mNetworkObservers.contains(observer) == false) {
                mNetworkObservers.add(observer);
            }
        }
    }

    public void removeNetworkObserver(BKNetwork.Observer observer) {
        synchronized (mNetworkObservers) {
            mNetworkObservers.remove(observer);
        }
    }

    public void enumerateNetworkObserversWithHandler(RunBlock block) {
        synchronized (mNetworkObservers) {
            // Same locking and the same rule about changing the list inside the block as for audio
            // observers.
            for (BKNetwork.Observer o : mNetworkObservers) {
                block.run(o);
            }
        }
    }

    //==================================================================
    // </Observers>
    //==================================================================

    //==================================================================
    // <Alert>
    //==================================================================

    public void showMessage(String message) {
        String unescapedMessage = NSString.getStringByUnescapingNewline(message);
        new BKToast(unescapedMessage).show();
    }

    public void alertMessage(String message) {
        // Uses the topmost view controller as its context, so the dialog appears over whichever
        // screen is in front; its single OK button only dismisses, and back also closes it.
        UIViewController ctrl = UIViewController.getTopmostViewController();
        AlertDialog.Builder b = new AlertDialog.Builder(ctrl);
        b.setTitle(R.string.alert_notify);
        String unescapedMessage = NSString.getStringByUnescapingNewline(message);
        b.setMessage(unescapedMessage);
        b.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = b.create();
        dlg.setCancelable(true);
        dlg.show();
    }

    public void alertMessageWithError(String message, final int error) {
        UIViewController ctrl = UIViewController.getTopmostViewController();
        AlertDialog.Builder b = new AlertDialog.Builder(ctrl);

        // The error code is appended before unescaping: message "Load failed" with error 42 gives
        // "Load failed (ERROR=42)", and a null message shows as "null (ERROR=42)".
        String messageWithError = String.format("%s (ERROR=%d)", message, error);
        b.setTitle(R.string.alert_notify);
        String unescapedMessage = NSString.getStringByUnescapingNewline(messageWithError);
        b.setMessage(unescapedMessage);
        b.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dlg = b.create();
        dlg.setCancelable(true);
        dlg.show();
    }

    public void alertMessageWithHandler(String message, final Handler handler) {
        UIViewController ctrl = UIViewController.getTopmostViewController();
        AlertDialog.Builder b = new AlertDialog.Builder(ctrl);
        b.setTitle(R.string.alert_notify);
        String unescapedMessage = NSString.getStringByUnescapingNewline(message);
        b.setMessage(unescapedMessage);
        b.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The handler runs only after OK is pressed; closing the dialog with back
                // dismisses it without running the handler.
                BaseKit.performHandler(handler);
            }
        });
        AlertDialog dlg = b.create();
        dlg.setCancelable(true);
        dlg.show();
    }

    /**
     * Button indices passed to didClickButtonAtIndex: cancel is 0 when present, and other titles
     * follow in order, so with a cancel title, otherButtonTitles[0] reports 1 and
     * otherButtonTitles[1] reports 2.
     */
    public void promptMessageWithNumber(final int number, String title, String message, final String cancelButtonTitle, final String... otherButtonTitles) {
        UIViewController ctrl = UIViewController.getTopmostViewController();
        AlertDialog.Builder b = new AlertDialog.Builder(ctrl);
        b.setTitle(title);
        String unescapedMessage = NSString.getStringByUnescapingNewline(message);
        b.setMessage(unescapedMessage);
        if (otherButtonTitles != null && otherButtonTitles.length > 0) {
            String buttonTitle = otherButtonTitles[0];
            b.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // The positive button is the first other title; its index is 1 when a cancel
                    // button holds 0, and 0 otherwise.
                    int firstOtherButtonIndex = cancelButtonTitle != null ? 1 : 0;
                    didClickButtonAtIndex(firstOtherButtonIndex, number);
                }
            });
        }
        if (cancelButtonTitle != null) {
            b.setNegativeButton(cancelButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    didClickButtonAtIndex(0, number);
                }
            });
        }
        if (otherButtonTitles != null) {
            for (int i = 1; i < otherButtonTitles.length; i++) {
                String buttonTitle = otherButtonTitles[i];
                // Position in otherButtonTitles, shifted by one when the cancel button takes index
                // 0.
                final int buttonIndex = i + (cancelButtonTitle != null ? 1 : 0);
                b.setNeutralButton(buttonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        didClickButtonAtIndex(buttonIndex, number);
                    }
                });
            }
        }
        AlertDialog dlg = b.create();
        // Not cancelable, so back does not close it and every dismissal goes through a button that
        // reports its index.
        dlg.setCancelable(false);
        dlg.show();
    }

    //==================================================================
    // </Alert>
    //==================================================================

    //==================================================================
    // <Internal Methods>
    //==================================================================

    protected void didChangeAudioRoute(int focusChange) {
        // Holds the audio list's lock while each observer runs, the same as
        // enumerateAudioObserversWithHandler.
        synchronized (mAudioObservers) {
            for (BKAudioSession.Observer o : mAudioObservers) {
                o.audioSessionDidChangeFocusForReason(focusChange);
            }
        }
    }

    protected void didChangeOrientation(UIApplication.UIInterfaceOrientation orientation) {
        // Delivers the new orientation to each device observer while the device list's lock is
        // held.
        synchronized (mDeviceObservers) {
            for (BKDevice.Observer o : mDeviceObservers) {
                o.deviceDidChangeOrientation(orientation);
            }
        }
    }

    /**
     * The four register and unregister hooks below are empty here; launch calls the two add hooks
     * and termination calls the two remove hooks.
     */
    protected void addUserNotifications() {

    }

    protected void removeUserNotifications() {

    }

    protected void addAudioNotification() {

    }

    protected void removeAudioNotification() {

    }

    protected boolean shouldIgnoreNotificationForForeground(HashMap<String, Object> userInfo) {
        // Returning false keeps userNotificationCenterWillPresentNotification from calling
        // willPresentNotification.
        return false;
    }

    protected void handleRemoteNotificationForLaunchOptions(Intent launchIntent) {
        // A null userInfo, from an intent without extras, means no notification, and nothing is
        // delivered.
        HashMap<String, Object> userInfo = getRemoteNotificationForLaunchOptions(launchIntent);
        if (userInfo != null) {
            String message = getMessageForRemoteNotification(userInfo);
            didReceiveNotification(userInfo, message);
        }
    }

    protected HashMap<String, Object> getRemoteNotificationForLaunchOptions(Intent launchIntent) {
        // launchIntent must be non-null. An extras Bundle with no keys yields an empty map rather
        // than null, so didReceiveNotification still runs for it.
        Bundle extras = launchIntent.getExtras();
        if (extras != null) {
            HashMap<String, Object> result = new HashMap<>();
            for (String key : extras.keySet()) {
                // Each extra is read with getString, so any non-string extra keeps its key but
                // maps to null; for example, an extra holding the int 5 becomes key to null.
                Object value = extras.getString(key);
                result.put(key, value);
            }
            return result;
        }
        return null;
    }

    protected String getMessageForRemoteNotification(HashMap<String, Object> userInfo) {
        // Handles both payload shapes: when aps.alert is a dictionary its body string is returned,
        // and otherwise aps.alert is read as a string; with no aps dictionary the result is null.
        HashMap<String, Object> aps = NSDictionary.getDictionaryForKey(userInfo, "aps");
        if (aps != null) {
            HashMap<String, Object> alert = NSDictionary.getDictionaryForKey(aps, "alert");
            if (alert != null) {
                return NSDictionary.getStringForKey(alert, "body");
            } else {
                return NSDictionary.getStringForKey(aps, "alert");
            }
        }
        return null;
    }

    /**
     * Receives both launch-time and runtime remote notifications; message may be null. Does
     * nothing here.
     */
    public void didReceiveNotification(HashMap<String, Object> userInfo, String message) {

    }

    /**
     * Receives the clicked index together with the number given to promptMessageWithNumber. Does
     * nothing here.
     */
    protected void didClickButtonAtIndex(int buttonIndex, int number) {

    }

    /**
     * The logging, tracking and presentation hooks from here to the end of the class do nothing.
     */
    public void sendEventLogForCategory(String category, String action, String label, Number value) {

    }

    public void trackScreenForName(String name) {

    }

    /**
     * Receives the actions forwarded by applicationDidReceiveEventAction.
     */
    public void didReceiveEventAction(String action, Uri url) {

    }

    public void willPresentNotification() {
    }

    public void writeLogMessage(String message) {
    }

    //==================================================================
    // </Internal Methods>
    //==================================================================
}
