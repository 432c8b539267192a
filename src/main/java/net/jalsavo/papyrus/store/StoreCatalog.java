/*
 * Keeps a catalog's display units in a local SQLite table that is rebuilt from showcases.json,
 * next to the catalog's files (PapyrusCatalog). reloadData deletes auxiliary.sqlite, creates the
 * display_units table again and fills it in one transaction, one row per unit with its showcase,
 * array index and id. Look-ups open the database lazily, building it first when the file is
 * missing. Each DisplayUnit they make is kept in a map keyed by id, so repeated look-ups return
 * the same object until a flush or reload. The methods that touch the database or the kept units
 * are synchronized on the catalog.
 */
package net.jalsavo.papyrus.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.jalsavo.papyrus.PapyrusCatalog;
import net.jalsavo.papyrus.basekit.BKJsonParser;

/**
 * A store catalog: its files (PapyrusCatalog) and its display units. The units of its showcases
 * come from showcases.json in its resource path, {"<showcase>": [{"id": ..., ...}, ...]}, which
 * reloadData copies into auxiliary.sqlite in its data path; look-ups read that database and keep
 * the units they made.
 */
public class StoreCatalog {
    public enum ShowcaseSortOrder {
        ASCENDING, DESCENDING
    }

    private final String mIdentifier;
    private final PapyrusCatalog mCatalog;
    /**
     * Units made by look-ups, keyed by unit id; reloadData clears it and makeDisplayUnit replaces
     * entries one id at a time.
     */
    private final HashMap<String, DisplayUnit> mDisplayUnits = new HashMap<String, DisplayUnit>();
    /**
     * Open database, or null until the first look-up or reload, and null again after close.
     */
    private SQLiteDatabase mDatabase;

    public StoreCatalog(String identifier) {
        mIdentifier = identifier;
        mCatalog = new PapyrusCatalog(identifier);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public PapyrusCatalog getCatalog() {
        return mCatalog;
    }

    public String getDataPath() {
        return mCatalog.getDataPath();
    }

    public void reloadResources() {
        mCatalog.reloadResources();
    }

    /**
     * Builds auxiliary.sqlite again from showcases.json (no file gives no units).
     */
    public synchronized void reloadData() {
        // The old handle is closed before its file is deleted, and the kept units are dropped
        // because their rows are about to be rebuilt.
        close();
        mDisplayUnits.clear();
        File file = getDatabaseFile();
        // Removes the file together with its journal files, so the table below is always created
        // afresh.
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE display_units (showcase TEXT, position INTEGER, id TEXT, data TEXT)");
        database.execSQL("CREATE INDEX display_units_id ON display_units (id)");
        // One transaction: if any showcase or unit fails its cast, endTransaction rolls back every
        // insert and mDatabase stays null.
        database.beginTransaction();
        try {
            for (Map.Entry<String, Object> showcase : readShowcases().entrySet()) {
                ArrayList<?> units = (ArrayList<?>)showcase.getValue();
                // position is the array index. For example, {"home": [{"id": "a"}, {"id": "b"}]}
                // gives rows (home, 0, a) and (home, 1, b), which ORDER BY position reads back as
                // a, b.
                for (int position = 0; position < units.size(); position++) {
                    HashMap<?, ?> unit = (HashMap<?, ?>)units.get(position);
                    // The whole unit, id included, is stored as JSON text in data; a unit without
                    // an id gets a NULL id, which no id = ? query matches.
                    database.execSQL("INSERT INTO display_units (showcase, position, id, data) VALUES (?, ?, ?, ?)",
                            new Object[] { showcase.getKey(), position, unit.get("id"), new JSONObject(unit).toString() });
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        mDatabase = database;
    }

    /**
     * The unit under the identifier, or null. With flush the unit is read again from the
     * database, dropping changes made to the one kept.
     */
    public synchronized DisplayUnit getDisplayUnitForIdentifier(String identifier, boolean flush) {
        // With flush the cache is skipped; the fresh unit then replaces the kept one in
        // makeDisplayUnit, while a missing row leaves the kept one in place.
        DisplayUnit unit = flush ? null : mDisplayUnits.get(identifier);
        if (unit == null) {
            // LIMIT 1: when the same id appears in several showcases, only one matching row is
            // taken.
            Cursor cursor = getDatabase().rawQuery("SELECT showcase, data FROM display_units WHERE id = ? LIMIT 1",
                    new String[] { identifier });
            try {
                if (cursor.moveToFirst()) {
                    unit = makeDisplayUnit(identifier, cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        return unit;
    }

    /**
     * The units of the showcase in the order showcases.json lists them.
     */
    public synchronized ArrayList<DisplayUnit> getDisplayUnitsForShowcase(String showcaseName) {
        ArrayList<DisplayUnit> units = new ArrayList<DisplayUnit>();
        Cursor cursor = getDatabase().rawQuery("SELECT id, data FROM display_units WHERE showcase = ? ORDER BY position",
                new String[] { showcaseName });
        try {
            while (cursor.moveToNext()) {
                // A kept unit is reused by id, so callers get the same objects that
                // getDisplayUnitForIdentifier returns.
                DisplayUnit unit = mDisplayUnits.get(cursor.getString(0));
                units.add(unit != null ? unit : makeDisplayUnit(cursor.getString(0), showcaseName, cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return units;
    }

    synchronized void close() {
        // Safe to call twice; the next look-up reopens the existing file through getDatabase.
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    @SuppressWarnings("unchecked")
    private DisplayUnit makeDisplayUnit(String identifier, String showcaseName, String data) {
        HashMap<String, Object> dataDict = (HashMap<String, Object>)BKJsonParser.parseJSONString(data);
        DisplayUnit unit = new DisplayUnit(identifier, "showcase", showcaseName, dataDict);
        // Replaces any unit kept under this id.
        mDisplayUnits.put(identifier, unit);
        return unit;
    }

    private SQLiteDatabase getDatabase() {
        if (mDatabase == null) {
            // A missing file is built from showcases.json; an existing one is reused as it is,
            // even if showcases.json has changed since.
            if (getDatabaseFile().exists()) {
                mDatabase = SQLiteDatabase.openDatabase(getDatabaseFile().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            } else {
                reloadData();
            }
        }
        return mDatabase;
    }

    private File getDatabaseFile() {
        return new File(getDataPath(), "auxiliary.sqlite");
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> readShowcases() {
        File file = new File(mCatalog.getResourcePath(), "showcases.json");
        // A missing showcases.json gives an empty map, so reloadData creates an empty table
        // instead of failing.
        if (!file.exists()) {
            return new HashMap<String, Object>();
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Object showcases = BKJsonParser.parseJSONString(json);
            // A file that cannot be read, or text the parser rejects, becomes
            // IllegalStateException, which reloadData passes on after rolling back.
            if (showcases == null) {
                throw new IllegalStateException("not JSON: " + file);
            }
            return (HashMap<String, Object>)showcases;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
