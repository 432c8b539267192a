package net.jalsavo.papyrus.basekit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Static helpers over the shared application: preferences, the main and topmost activities,
 * device facts, layouts by name, permissions and running blocks on the main or a background
 * thread.
 */
public class BaseKit {
    private static Activity sMainActivity;
    private static Activity sTopmostActivity;

    private static final HashMap<Integer, RunBlock> sPermissionHandlers = new HashMap<>();
    private static int sNextPermissionRequestCode = 1;

    private static final ExecutorService sBackgroundExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BaseKit-background");
        thread.setDaemon(true);
        return thread;
    });

    //----------------------------------------------------------------------------------------------
    // Application
    //----------------------------------------------------------------------------------------------

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(UIApplication.getSharedApplication());
    }

    public static String getPackageName() {
        return UIApplication.getSharedApplication().getPackageName();
    }

    public static Object getSystemService(String name) {
        return UIApplication.getSharedApplication().getSystemService(name);
    }

    /**
     * The class named by the dotted parts, for example ("net.jalsavo.ebsbook", "webview",
     * "WebViewController"), or null when there is none.
     */
    public static Class<?> getClassFromString(String... components) {
        try {
            return Class.forName(String.join(".", components));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * From the application's own flags (android:debuggable, set by a debug build).
     */
    public static boolean isDebuggable() {
        ApplicationInfo info = UIApplication.getSharedApplication().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * From the build values the Android emulators report.
     */
    public static boolean isRunningOnEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("sdk_gphone")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    /**
     * A screen whose shorter side is at least 600dp.
     */
    public static boolean isTablet() {
        return UIApplication.getSharedApplication().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True when the user turned auto-rotate off.
     */
    public static boolean isRotationLocked() {
        return Settings.System.getInt(UIApplication.getSharedApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
    }

    /**
     * After a configuration change, brings the application's display metrics in line with the
     * topmost activity's, so sizes read through the application context match the screen.
     */
    public static void configureDisplayMetrics() {
        Activity activity = getTopmostActivity();
        if (activity != null) {
            UIApplication.getSharedApplication().getResources().getDisplayMetrics().setTo(activity.getResources().getDisplayMetrics());
        }
    }

    //----------------------------------------------------------------------------------------------
    // Activities and layouts
    //----------------------------------------------------------------------------------------------

    /**
     * The main activity while it is alive, else null.
     */
    public static Activity getMainActivity() {
        return (sMainActivity != null && !sMainActivity.isDestroyed()) ? sMainActivity : null;
    }

    public static void setMainActivity(UIMainViewController activity) {
        sMainActivity = activity;
    }

    /**
     * The activity created last while it is alive, else the main activity.
     */
    public static Activity getTopmostActivity() {
        return (sTopmostActivity != null && !sTopmostActivity.isDestroyed()) ? sTopmostActivity : getMainActivity();
    }

    public static void setTopmostActivity(UIMainViewController activity) {
        sTopmostActivity = activity;
    }

    /**
     * Inflates the layout of that name (R.layout.name), themed by the topmost activity. The root
     * must be a UIView.
     */
    public static UIView loadFromXml(String name) {
        Context context = getContext();
        int layoutId = context.getResources().getIdentifier(name, "layout", getPackageName());
        return (UIView)LayoutInflater.from(context).inflate(layoutId, null);
    }

    private static Context getContext() {
        Activity activity = getTopmostActivity();
        return (activity != null) ? activity : UIApplication.getSharedApplication();
    }

    //----------------------------------------------------------------------------------------------
    // Permissions
    //----------------------------------------------------------------------------------------------

    /**
     * The handler gets the permission when it is (or becomes) granted, null when refused. The
     * request goes through the main activity, which hands the answer to didReceivePermissions.
     */
    public static void requestPermission(String permission, RunBlock handler) {
        Context context = UIApplication.getSharedApplication();
        if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            handler.run(permission);
            return;
        }
        int requestCode;
        synchronized (sPermissionHandlers) {
            requestCode = sNextPermissionRequestCode++;
            sPermissionHandlers.put(requestCode, handler);
        }
        getMainActivity().requestPermissions(new String[]{permission}, requestCode);
    }

    public static void didReceivePermissions(int requestCode, String[] permissions, int[] grantResults) {
        RunBlock handler;
        synchronized (sPermissionHandlers) {
            handler = sPermissionHandlers.remove(requestCode);
        }
        if (handler != null) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            handler.run(granted ? permissions[0] : null);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Blocks
    //----------------------------------------------------------------------------------------------

    public static void performBlockOnMainThread(Runnable block) {
        new Handler(Looper.getMainLooper()).post(block);
    }

    public static void performBlockAfterDelay(long delayMillis, Runnable block) {
        new Handler(Looper.getMainLooper()).postDelayed(block, delayMillis);
    }

    /**
     * Runs on a shared pool of background threads.
     */
    public static void performBlockInBackground(Runnable block) {
        sBackgroundExecutor.execute(block);
    }

    /**
     * Sends the handler an empty message, so its handleMessage runs on its own thread.
     */
    public static void performHandler(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
