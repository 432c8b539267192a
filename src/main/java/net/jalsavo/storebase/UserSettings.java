package net.jalsavo.storebase;

import net.jalsavo.papyrus.basekit.BaseKit;

/**
 * The user's own settings, kept in the app's default preferences.
 */
public class UserSettings {
    private static final String REMOTE_NOTIFICATION_ENABLED = "UserSettings.RemoteNotificationEnabled";

    private static UserSettings sMainSettings;

    public static synchronized UserSettings getMainSettings() {
        if (sMainSettings == null) {
            sMainSettings = new UserSettings();
        }
        return sMainSettings;
    }

    /**
     * Whether push messages are shown; on until the user turns them off.
     */
    public boolean isRemoteNotificationEnabled() {
        return BaseKit.getDefaultPreferences().getBoolean(REMOTE_NOTIFICATION_ENABLED, true);
    }

    public void setRemoteNotificationEnabled(boolean enabled) {
        BaseKit.getDefaultPreferences().edit().putBoolean(REMOTE_NOTIFICATION_ENABLED, enabled).apply();
    }
}
