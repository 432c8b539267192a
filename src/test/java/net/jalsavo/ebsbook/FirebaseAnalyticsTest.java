package net.jalsavo.ebsbook;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;

import java.util.HashMap;
import java.util.Map;

import net.jalsavo.ebsbook.mainview.MainViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics: the served Firebase Analytics runs for real; its verbose log shows what it was given
 * and what its measurement service logged.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {

    /** Whether Firebase logs a message that holds the beginning and the end given. */
    private static boolean logged(String start, String end) {
        for (int i = 0; i < 600; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
                if (item.msg.startsWith(start) && item.msg.endsWith(end)) {
                    return true;
                }
            }
            AppTestSupport.runFor(100); // the measurement service works on its own threads
        }
        return false;
    }

    @Test
    public void actionAndAppearingControllerReachFirebaseAnalytics() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // Android's part: the install-time permissions and the app's own measurement service bound
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Intent bind = new Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(),
                Robolectric.buildService(AppMeasurementService.class, bind).create().get().onBind(bind));
        // no network, so nothing is uploaded
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ActivityController<MainViewController> controller = AppTestSupport.launch((Uri) null);
        // the main catalog's launch action "subview": "action_subview" labelled with the catalog
        assertTrue(logged("Logging event: origin=app,name=action_subview,params=Bundle[{", ", label=MainApp}]"));
        // the main controller appearing: "screen_view" with its "screen_name"
        assertTrue(logged("Logging screen view with name, class: MainApp,", " MainViewController"));
        // a hyphenated action that the book app's controller handles: "action_open_web"
        controller.get().performActionForDataDict(new HashMap<>(Map.of("action", "open-web", "url", "http://127.0.0.1/")));
        assertTrue(logged("Logging event: origin=app,name=action_open_web,params=Bundle[{", ", label=MainApp}]"));
        controller.pause().stop().destroy();
    }
}
