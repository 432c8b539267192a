package net.jalsavo.papyrus;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.jalsavo.papyrus.basekit.BKFileManager;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * A catalog's files. Its bundled copy (assets "catalogs/<id>") is copied once into
 * <filesDir>/catalogs/<id>/resources, where its pages are read; its data (auxiliary.sqlite) lives
 * in <filesDir>/catalogs/<id>/data.
 */
public class PapyrusCatalog {
    private final String mResourcePath;
    private final String mAssetPath;
    private final String mDataPath;

    /**
     * The catalog identifier of an app: the main identifier for this app itself (or no app),
     * otherwise the app ID.
     */
    public static String getIdentifierForAppID(String appID, String mainIdentifier) {
        if (appID == null || appID.equals(PapyrusAppInfo.getSharedInfo().getAppID())) {
            return mainIdentifier;
        }
        return appID;
    }

    public PapyrusCatalog(String identifier) {
        File catalogDir = new File(new File(UIApplication.getSharedApplication().getFilesDir(), "catalogs"), identifier);
        mResourcePath = new File(catalogDir, "resources").getPath();
        mAssetPath = NSString.getStringByAppendingPathComponent("catalogs", identifier);
        mDataPath = new File(catalogDir, "data").getPath();

        if (!BKFileManager.directoryExistsAtPath(mResourcePath) && hasBundledResources()) {
            copyBundledResources();
        }
        new File(mDataPath).mkdirs();
    }

    public String getResourcePath() {
        return mResourcePath;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public String getDataPath() {
        return mDataPath;
    }

    /**
     * Replaces the copy of a bundled catalog with the bundled files (after an app update). A
     * catalog with no bundled files keeps what it has.
     */
    public void reloadResources() {
        if (hasBundledResources()) {
            BKFileManager.removeItemAtPath(mResourcePath);
            copyBundledResources();
        }
    }

    private boolean hasBundledResources() {
        try {
            return UIApplication.getSharedApplication().getAssets().list(mAssetPath).length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private void copyBundledResources() {
        try {
            copyAsset(UIApplication.getSharedApplication().getAssets(), mAssetPath, new File(mResourcePath));
        } catch (IOException e) {
            throw new IllegalStateException("cannot copy catalog " + mAssetPath, e);
        }
    }

    /**
     * Copies an asset file, or an asset folder with everything in it (a name with no entries is a
     * file).
     */
    private static void copyAsset(AssetManager assets, String assetPath, File target) throws IOException {
        String[] names = assets.list(assetPath);
        if (names != null && names.length > 0) {
            target.mkdirs();
            for (String name : names) {
                copyAsset(assets, assetPath + "/" + name, new File(target, name));
            }
            return;
        }
        try (InputStream input = assets.open(assetPath); OutputStream output = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }
    }
}
