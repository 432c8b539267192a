/*
 * Tests of the developer console that a debuggable build opens on loopback port 8888. Each test
 * launches the main controller, connects a socket, and drives the "app" and "catalog" commands
 * through type, which writes a line and reads replies while running the main looper. Results are
 * checked against package storage, catalog paths and titles, and events recorded by main.js. The
 * console must stop when the main controller is destroyed, and a build without the debuggable flag
 * opens no console.
 */
package net.jalsavo.storebase;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.app.PackageStorage;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.console.MainConsole;
import net.jalsavo.papyrus.store.StoreCatalog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The developer console of a debuggable build: "app" and "catalog" typed on port 8888. */
@RunWith(RobolectricTestRunner.class)
public class BookAppConsoleShellTest {
    private ActivityController<MainViewController> mController;
    private Socket mSocket;
    private BufferedReader mReader;

    /** Launches a debuggable build, as a debug build has the flag, and connects to its console. */
    private void launchDebuggable() throws IOException {
        // The flag has to be set before launch. releaseBuildHasNoConsole launches without it and
        // finds no listener.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        mController = AppTestSupport.launch((Uri) null);
        mSocket = new Socket(InetAddress.getLoopbackAddress(), 8888);
        mReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), UTF_8));
    }

    @After
    public void tearDown() throws IOException {
        // The console is stopped and the socket closed in finally, so the port is free for the
        // next test even if destroy throws.
        try {
            if (mController != null) {
                mController.pause().stop().destroy();
            }
        } finally {
            MainConsole.getMainConsole().stop();
            if (mSocket != null) {
                mSocket.close();
            }
        }
    }

    /** Types the line, then a wrong command "end" as a mark; gives what came back before the mark. */
    private String type(String line) throws IOException {
        mSocket.getOutputStream().write((line + "\nend\n").getBytes(UTF_8));
        StringBuilder answer = new StringBuilder();
        // Commands run on the main thread, so each round runs the looper for 10 and then reads
        // only lines that are ready, which avoids blocking. Without the mark after 1000 rounds,
        // the test fails.
        for (int i = 0; i < 1000; i++) {
            AppTestSupport.runFor(10); // commands run on the main thread
            while (mReader.ready()) {
                String text = mReader.readLine();
                if (text.equals("Unknown command: end")) {
                    // The unknown "end" command also prints the command list, which is consumed
                    // here so the next call starts clean.
                    assertEquals("Commands: app catalog", mReader.readLine());
                    return answer.toString();
                }
                answer.append(text).append('\n');
            }
        }
        throw new AssertionError("no answer to " + line);
    }

    /** What main.js recorded: each event's name and package id. */
    private String events() {
        return String.valueOf(mController.get().mCatalogView.getScriptContext().evaluateScript(
                "events.map(function(e) { return e.name + ':' + e.params.id; }).join()"));
    }

    private String title() {
        return ((TextView) mController.get().mCatalogView.getObjectViewForIdentifier("title").getChildAt(0)).getText().toString();
    }

    @Test
    public void appReportsAndSetsIdAndInstallsAndUninstallsPackages() throws IOException {
        launchDebuggable();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + "\n", type("app id"));
        // Clears launch events so that the check below sees only install and uninstall.
        mController.get().mCatalogView.getScriptContext().evaluateScript("events = []");

        String json = "{\"id\":\"P1\",\"type\":\"book\",\"title\":\"First\"}";
        // The reply starts with the app usage text, yet the package from the base64 data URL is
        // installed.
        assertTrue(type("app install data:application/json;base64," + Base64.getEncoder().encodeToString(json.getBytes(UTF_8)))
                .startsWith("Usage: app id"));
        PackageStorage storage = mController.get().getPackageStorage();
        assertEquals("First", storage.getPackageForIdentifier("P1").getTitle());
        // a plain data URL; an installed package is not replaced
        type("app install data:,{\"id\":\"P1\",\"title\":\"Second\"}");
        assertEquals("First", storage.getPackageForIdentifier("P1").getTitle());
        type("app uninstall P1");
        assertNull(storage.getPackageForIdentifier("P1"));
        // The second install raised no event. Only the first install and the uninstall were
        // recorded.
        assertEquals("install:P1,uninstall:P1", events());

        // Setting the id prints nothing, and the later "app id" reports the new id.
        assertEquals("", type("app id SampleApp"));
        assertEquals("SampleApp\n", type("app id"));
    }

    @Test
    public void catalogGivesPathsAndResetsAndReloadsTheMainCatalog() throws IOException {
        launchDebuggable();
        StoreCatalog catalog = mController.get().getMainStore().getCatalogForIdentifier("MainApp");
        File resources = new File(catalog.getCatalog().getResourcePath());
        File data = new File(catalog.getCatalog().getDataPath());
        // "catalog path resource" gives the parent of the catalog's resource path. "catalog path
        // data X" gives X next to the catalog's data directory.
        assertEquals(resources.getParent() + "\n", type("catalog path resource"));
        assertEquals(new File(data.getParentFile(), "X") + "\n", type("catalog path data X"));

        // reset shows the catalog anew from its resource files; reload copies the bundled ones again
        File page = new File(resources, "main.sbml");
        // Edits the title text in the catalog's resource page, so that reset and reload can be
        // told apart.
        Files.writeString(page.toPath(), Files.readString(page.toPath()).replace("EBS Book", "Edited"));
        assertEquals("", type("catalog reset"));
        assertEquals("Edited", title());
        assertEquals("", type("catalog reload"));
        assertEquals("EBS Book", title());

        // with an app id set, the argument is put one level higher
        type("app id SampleApp");
        assertEquals(new File(data.getParentFile().getParentFile(), "X") + "\n", type("catalog path data X"));
    }

    @Test
    public void wrongCommandsGetUsageAndLogLinesGoToClientsUntilTermination() throws IOException {
        launchDebuggable();
        String appUsage = type("app");
        assertTrue(appUsage.startsWith("Usage: app id [APP_ID]\n"));
        // A subcommand that is unknown, or that lacks an argument, gets the same usage text as the
        // bare command.
        assertEquals(appUsage, type("app list"));
        String catalogUsage = type("catalog");
        assertTrue(catalogUsage.startsWith("Usage: catalog reset [APP_ID]\n"));
        assertEquals(catalogUsage, type("catalog path"));
        assertEquals(catalogUsage, type("catalog list"));
        assertEquals("Unknown command: list\nCommands: app catalog\n", type("list"));

        // A multi-line log message reaches connected clients as one DEBUG-prefixed line per line.
        // An empty command just gives the console time to deliver it.
        BKAppDelegate.getSharedDelegate().writeLogMessage("one\ntwo");
        assertEquals("DEBUG: one\nDEBUG: two\n", type(""));

        // Destroying the main controller stops the console, so a new connection is refused.
        mController.pause().stop().destroy();
        mController = null;
        try {
            new Socket(InetAddress.getLoopbackAddress(), 8888).close();
            fail("the console still listens");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void releaseBuildHasNoConsole() {
        mController = AppTestSupport.launch((Uri) null);
        // Any connection failure passes here, since no console was started without the flag.
        try {
            new Socket(InetAddress.getLoopbackAddress(), 8888).close();
            fail("a console listens");
        } catch (IOException expected) {
        }
    }
}
