/*
 * Robolectric tests of what the app does at launch and on low memory, checked through shared
 * caches, preferences and each catalog's auxiliary SQLite file. One test stores a bundle version
 * other than the build's, plants a database holding only a table named stale in every catalog,
 * launches, and expects each file rebuilt with just display_units and the text cache emptied; a
 * second launch of the same version must leave both untouched. The other test fills the image and
 * text caches, sends a trim-memory signal and expects them emptied and the installed URL cache
 * replaced.
 */
package net.jalsavo.ebsbook;

import android.content.ComponentCallbacks2;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;

import java.io.File;

import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.PapyrusImageCache;
import net.jalsavo.papyrus.PapyrusTextCache;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.UIImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

/** App update and memory warning, through the app's delegate. */
@RunWith(RobolectricTestRunner.class)
public class MainAppDelegateTest {
    /**
     * The catalogs whose auxiliary database is planted and checked; both loops go over this same
     * list.
     */
    private static final String[] CATALOGS = { "MainApp", "Default" };
    private ActivityController<MainViewController> mController;

    @After
    public void tearDown() {
        // Runs after each test; the first test reassigns mController after destroying its first
        // launch, so only the last controller is torn down here.
        mController.pause().stop().destroy();
    }

    private static File auxiliary(String catalog) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "catalogs/" + catalog + "/data/auxiliary.sqlite");
    }

    /** Leaves a database with only the table "stale" where each catalog keeps auxiliary.sqlite. */
    private static void plantStaleDatabases() {
        for (String catalog : CATALOGS) {
            // Deleting first makes the planted file hold only the stale table; mkdirs creates the
            // data folder when the catalog has none yet.
            auxiliary(catalog).delete();
            auxiliary(catalog).getParentFile().mkdirs();
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(auxiliary(catalog), null);
            database.execSQL("CREATE TABLE stale (x)");
            database.close();
        }
    }

    private static String tables(String catalog) {
        SQLiteDatabase database = SQLiteDatabase.openDatabase(auxiliary(catalog).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Leaves out android_metadata, the table Android's SQLite wrapper adds to databases it
        // opens, so a planted file reads as just "stale".
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null)) {
            StringBuilder names = new StringBuilder();
            while (cursor.moveToNext()) {
                names.append(cursor.getString(0));
            }
            return names.toString();
        } finally {
            database.close();
        }
    }

    @Test
    public void versionChangeRebuildsEachCatalogsAuxiliaryDatabase() {
        // A stored bundle version unlike the build's makes the launch see a version change; commit
        // writes the values before the launch reads them.
        BaseKit.getDefaultPreferences().edit().putString("BundleVersion", "3.1.0")
                .putString("SystemVersion", Build.VERSION.RELEASE).commit();
        plantStaleDatabases();
        PapyrusTextCache.getSharedCache().put("page", "old text");

        mController = AppTestSupport.launch((Uri) null);
        for (String catalog : CATALOGS) {
            // Table names are joined with no separator, so equality means display_units is the
            // only table left.
            assertEquals(catalog, "display_units", tables(catalog));
        }
        assertNull(PapyrusTextCache.getSharedCache().get("page"));
        assertEquals(BuildConfig.VERSION_NAME, BaseKit.getDefaultPreferences().getString("BundleVersion", null));

        // the next launch of the same version keeps the databases and the caches
        mController.pause().stop().destroy();
        plantStaleDatabases();
        PapyrusTextCache.getSharedCache().put("page", "text");
        mController = AppTestSupport.launch((Uri) null);
        for (String catalog : CATALOGS) {
            assertEquals(catalog, "stale", tables(catalog));
        }
        assertEquals("text", PapyrusTextCache.getSharedCache().get("page"));
    }

    @Test
    public void memoryWarningClearsImageTextAndURLCaches() {
        mController = AppTestSupport.launch((Uri) null);
        PapyrusImageCache.getSharedCache().put("image", new UIImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        PapyrusTextCache.getSharedCache().put("page", "text");
        HttpResponseCache urlCache = HttpResponseCache.getInstalled();
        assertNotNull(urlCache);

        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, PapyrusImageCache.getSharedCache().size());
        assertEquals(0, PapyrusTextCache.getSharedCache().size());
        // deleted (Robolectric's stand-in keeps no entries) and a fresh one installed
        assertNotNull(HttpResponseCache.getInstalled());
        assertNotSame(urlCache, HttpResponseCache.getInstalled());
    }
}
