package net.jalsavo.papyrus;

import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * The running app's own information. Its app ID is the application's package name.
 */
public class PapyrusAppInfo {
    private static PapyrusAppInfo sSharedInfo;

    private final String mAppID;

    private PapyrusAppInfo(String appID) {
        mAppID = appID;
    }

    public static synchronized PapyrusAppInfo getSharedInfo() {
        if (sSharedInfo == null) {
            sSharedInfo = new PapyrusAppInfo(UIApplication.getSharedApplication().getPackageName());
        }
        return sSharedInfo;
    }

    public String getAppID() {
        return mAppID;
    }
}
