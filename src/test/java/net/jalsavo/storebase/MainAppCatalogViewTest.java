/*
 * Drives the main view controller through Robolectric's activity lifecycle. It checks which
 * scripts and subview switches each launch, foreground, background and first-install step
 * produces, as seen in the events array of the catalog view's script context. Each test launches
 * through AppTestSupport and keeps the controller in mController, which tearDown pauses, stops and
 * destroys. The referrer test binds an install-referrer service in the shadow package manager, so
 * the first launch receives a referrer and a second launch asks for none.
 */
package net.jalsavo.storebase;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.ebsbook.mainview.MainViewController;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.jalsavo.papyrus.PapyrusYouTubeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch, first launch and foreground/background as the main catalog's page and scripts see them. */
@RunWith(RobolectricTestRunner.class)
public class MainAppCatalogViewTest {
    /**
     * Each test must assign this before tearDown runs, which calls it unguarded.
     */
    private ActivityController<MainViewController> mController;

    @After
    public void tearDown() {
        // In the referrer test this is the second controller, since the first one was destroyed
        // and replaced inside the test.
        mController.pause().stop().destroy();
    }

    /** What main.js recorded, in order: each event's name and its subview, referrer or url. */
    private String events() {
        // Joins each recorded event as its name, or name:param, with commas. An event named
        // subview with params {subview: '__MAIN__'} becomes subview:__MAIN__, and one without
        // params is just its name. String.valueOf turns a null result into the text null.
        return String.valueOf(mController.get().mCatalogView.getScriptContext().evaluateScript("events.map(function(e) {"
                + " var p = e.params && (e.params.subview || e.params.referrer || e.params.url); return e.name + (p ? ':' + p : ''); }).join()"));
    }

    private void clearEvents() {
        // Later assertions then see only what happens after this point.
        mController.get().mCatalogView.getScriptContext().evaluateScript("events = []");
    }

    @Test
    public void launchShowsCatalogAndRunsLaunchActionAndScript() {
        mController = AppTestSupport.launch((Uri) null);
        MainAppCatalogView view = mController.get().mCatalogView;
        // The title object's first child is its label TextView.
        assertEquals("EBS Book", ((TextView) view.getObjectViewForIdentifier("title").getChildAt(0)).getText().toString());
        // launch script, install script (no referrer service: no referrer), the launch's
        // foreground script, then the launch and foreground actions' subview switches 10 ms later
        assertEquals("launch,install,foreground,subview:__MAIN__,subview:__MAIN__", events());
    }

    @Test
    public void foregroundAndBackgroundRunActionAndScriptAndPlayScheduledPlayer() throws IOException {
        mController = AppTestSupport.launch((Uri) null);
        MainAppCatalogView view = mController.get().mCatalogView;
        Path page = Path.of(view.getCatalog().getCatalog().getResourcePath(), "main.sbml");
        // Inserts two youtube objects at the start of the page's objects array. Only the inserted
        // text has its single quotes turned into double quotes. The search text must match the
        // page's own spacing exactly, or the file is left unchanged and the lookups below return
        // null.
        Files.writeString(page, Files.readString(page).replace("\"objects\": [", ("'objects': ["
                + "{'type': 'youtube', 'id': 'yt', 'video-id': 'PapyrusDemo', 'plays-in-background': 'yes'},"
                + "{'type': 'youtube', 'id': 'other', 'video-id': 'PapyrusDemo', 'plays-in-background': 'yes'},").replace('\'', '"')));
        // Rereads main.sbml from disk so the two players are created; the 100 ms run lets their
        // posted work run.
        view.reloadCatalog();
        AppTestSupport.runFor(100);
        PapyrusYouTubeView player = (PapyrusYouTubeView) view.getObjectViewForIdentifier("yt");
        PapyrusYouTubeView other = (PapyrusYouTubeView) view.getObjectViewForIdentifier("other");
        // Both objects have plays-in-background, but only yt is started.
        player.performAction("play", null);
        // only the scheduled view can cancel itself
        other.performAction("stop", null);
        clearEvents();

        // Home: the scheduled player keeps playing in the background; the page's other objects are deactivated
        mController.pause().stop();
        assertEquals("background", events());
        AppTestSupport.runFor(500);
        assertEquals("background,subview:__MAIN__", events());
        // A position of at least 500 after 500 ms of looper time shows that the player's clock
        // kept running in the background.
        assertTrue(player.isPlaying() && player.getCurrentTime() >= 500);
        assertNull(other.getValue());

        // Restarting and resuming brings the foreground event, and within 20 ms its subview
        // switch; other gets its video id back as its value.
        mController.restart().resume();
        AppTestSupport.runFor(20);
        assertEquals("background,subview:__MAIN__,foreground,subview:__MAIN__", events());
        assertTrue(player.isPlaying());
        assertEquals("PapyrusDemo", other.getValue());

        // closing the screen deactivates the player too
        mController.get().finish();
        mController.pause();
        assertNull(player.getValue());
    }

    @Test
    public void referrerIsAskedOncePerInstallAndOpened() {
        String referrer = "net.jalsavo.ebsbook://page?from=referrer";
        String bind = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo vending = new PackageInfo();
        vending.packageName = name.getPackageName();
        // A store package is installed with a service that answers the install-referrer bind
        // action, so a launch finds a service to bind.
        vending.setLongVersionCode(80837300);
        shadowOf(app.getPackageManager()).installPackage(vending);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind));
        // A one-element array lets the anonymous service count calls, since a captured local must
        // be effectively final.
        final int[] requests = new int[1];
        IGetInstallReferrerService.Stub service = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                requests[0]++;
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        };
        // Robolectric hands this binder to a bindService call whose intent equals this one, with
        // the component set explicitly.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setComponent(name), name, service);

        mController = AppTestSupport.launch((Uri) null);
        // the store layer's install script gets it, and the app opens it as a link
        assertEquals("launch,foreground,install:" + referrer + ",link:" + referrer + ",subview:__MAIN__,subview:__MAIN__", events());
        // asked once by the store delegate and once by the app delegate
        assertEquals(2, requests[0]);

        mController.pause().stop().destroy();
        // Launching again after destroy asks no further referrer: there are no install or link
        // events, and the count stays at 2.
        mController = AppTestSupport.launch((Uri) null);
        assertEquals("launch,foreground,subview:__MAIN__,subview:__MAIN__", events());
        assertEquals(2, requests[0]);
    }
}
