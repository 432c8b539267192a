package net.jalsavo.ebsbook;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import java.io.File;
import com.google.android.gms.measurement.AppMeasurementService;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class T6ScratchTest {
    @Test
    public void a() {
        AppTestSupport.launch((android.net.Uri) null).pause().stop().destroy();
    }

    @Test
    public void b() throws Exception {
        for (String name : new String[] {"com.google.firebase.analytics.FirebaseAnalytics", "com.google.android.gms.internal.measurement.zzz", "com.google.android.gms.measurement.internal.zzfw"}) {
            Class<?> c = Class.forName(name);
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) { f.setAccessible(true); System.out.println("RESET " + f + " was " + f.get(null)); f.set(null, null); }
            }
        }
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        ShadowLog.setLoggable("FA-SVC", Log.VERBOSE);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent bind = new Intent("com.google.android.gms.measurement.START").setClass(app, AppMeasurementService.class);
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class), service.onBind(bind));
        AppTestSupport.launch((android.net.Uri) null);
        BKAppDelegate.getSharedDelegate().sendEventLogForCategory("book", "open", "B1", 3);
        AppTestSupport.runFor(3000);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("FA") || item.msg.contains("easurement") || item.msg.contains("book_open"))
                System.out.println("LOG " + item.type + " " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
        }
        File dbs = RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile();
        System.out.println("DBS " + java.util.Arrays.toString(dbs.list()));
    }
}
