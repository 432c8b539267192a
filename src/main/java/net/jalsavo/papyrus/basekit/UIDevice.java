package net.jalsavo.papyrus.basekit;

import android.os.Build;

/**
 * The device, as UIDevice: the system version, the push token and rotation changes.
 */
public class UIDevice {
    private static UIDevice sCurrentDevice;

    private String mDeviceToken;
    private UIApplication.UIInterfaceOrientation mOrientation;

    public static synchronized UIDevice getCurrentDevice() {
        if (sCurrentDevice == null) {
            sCurrentDevice = new UIDevice();
        }
        return sCurrentDevice;
    }

    private UIDevice() {
        mOrientation = UIApplication.getSharedApplication().getStatusBarOrientation();
    }

    /**
     * The Android release, for example "15".
     */
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public void setDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * Called on each configuration change; a new orientation goes to the delegate's device
     * observers.
     */
    public void didChangeRotation() {
        UIApplication.UIInterfaceOrientation orientation = UIApplication.getSharedApplication().getStatusBarOrientation();
        if (orientation != mOrientation) {
            mOrientation = orientation;
            BKAppDelegate.getSharedDelegate().didChangeOrientation(orientation);
        }
    }
}
