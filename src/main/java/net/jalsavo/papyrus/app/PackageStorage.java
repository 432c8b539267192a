package net.jalsavo.papyrus.app;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.basekit.BKFileManager;
import net.jalsavo.papyrus.basekit.BKJsonParser;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.UIApplication;
import net.jalsavo.papyrus.basekit.UIImage;

/**
 * The installed packages, each in <filesDir>/packages/<id>/: its data in package.json, its images
 * as <subtype>.png (icon.png, ...) and the screenshots of its app as screenshot.png and
 * screenshot-thumbnail.png. One shared instance counted by its users; observers hear of installs
 * and uninstalls on the main thread.
 */
public class PackageStorage {
    public interface Observer {
        void packageStorageDidInstallPackage(PackageStorage storage, PapyrusPackage pkg);
        void packageStorageDidUninstallPackage(PackageStorage storage, PapyrusPackage pkg);
    }

    /**
     * The instance handed out by getMainStorage; it is null before the first call and after the
     * last matching release.
     */
    private static PackageStorage sMainStorage;
    /**
     * Counts getMainStorage calls not yet released. At zero the shared instance is dropped, so the
     * next getMainStorage builds a fresh one with an empty image map.
     */
    private static int sUsageCount;

    private final File mDirectory = new File(UIApplication.getSharedApplication().getFilesDir(), "packages");
    /**
     * Copy-on-write lets observers be added or removed during a notification without disturbing
     * the loop; addIfAbsent keeps each observer only once.
     */
    private final CopyOnWriteArrayList<Observer> mObservers = new CopyOnWriteArrayList<Observer>();
    /**
     * Every access locks on this map. Only non-null images are put. Nothing evicts entries except
     * uninstallPackage, and a saved screenshot replaces its own entry.
     */
    private final HashMap<String, UIImage> mImages = new HashMap<String, UIImage>();

    /**
     * Each call is paired with releaseMainStorage.
     */
    public static synchronized PackageStorage getMainStorage() {
        if (sMainStorage == null) {
            sMainStorage = new PackageStorage();
        }
        sUsageCount++;
        return sMainStorage;
    }

    public static synchronized void releaseMainStorage(PackageStorage storage) {
        // A storage other than the current shared one is ignored. Two gets followed by two
        // releases take the count from 2 to 0 and drop the instance.
        if (storage == sMainStorage && --sUsageCount == 0) {
            sMainStorage = null;
        }
    }

    public void addObserver(Observer observer) {
        mObservers.addIfAbsent(observer);
    }

    public void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    /**
     * Stores the package's data. An installed package of the same identifier is replaced only
     * with overwrite; returns whether the package was installed.
     */
    public boolean installPackage(final PapyrusPackage pkg, boolean overwrite) {
        File file = getFile(pkg.getIdentifier(), "package.json");
        // A package counts as installed exactly when its package.json exists.
        if (file.exists() && !overwrite) {
            return false;
        }
        // Creates <filesDir>/packages/<id>/ if needed; if creation fails, opening the file below
        // throws.
        file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(file)) {
            // The data dict is written as UTF-8 JSON, which getPackageForIdentifier parses back.
            output.write(new JSONObject(pkg.getDataDict()).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure is rethrown unchecked rather than returning false, and observers are
            // not told.
            throw new IllegalStateException("cannot install " + pkg.getIdentifier(), e);
        }
        // Observers are queued only after the file is written, so they can already read the
        // package back from disk.
        BaseKit.performBlockOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : mObservers) {
                    observer.packageStorageDidInstallPackage(PackageStorage.this, pkg);
                }
            }
        });
        return true;
    }

    /**
     * Removes the package with its images; observers get the package as it was installed.
     */
    public void uninstallPackage(PapyrusPackage pkg) {
        // The stored copy is read before deletion, because afterwards package.json is gone. A
        // package that is not installed is ignored without any notice.
        final PapyrusPackage installed = getPackageForIdentifier(pkg.getIdentifier());
        if (installed == null) {
            return;
        }
        // Removes the whole package directory, including its images and screenshots.
        BKFileManager.removeItemAtPath(new File(mDirectory, pkg.getIdentifier()).getPath());
        synchronized (mImages) {
            // Matches the identifier plus a slash, so removing "a" clears "a/icon.png" but keeps
            // "ab/icon.png".
            mImages.keySet().removeIf(key -> key.startsWith(pkg.getIdentifier() + "/"));
        }
        BaseKit.performBlockOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Observer observer : mObservers) {
                    observer.packageStorageDidUninstallPackage(PackageStorage.this, installed);
                }
            }
        });
    }

    /**
     * The installed package, or null.
     */
    @SuppressWarnings("unchecked")
    public PapyrusPackage getPackageForIdentifier(String identifier) {
        // Nothing is cached: each call reads and parses the file again.
        File file = getFile(identifier, "package.json");
        if (!file.exists()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The JSON top level is cast to a map; the identifier comes from the directory name,
            // not from the data.
            return new PapyrusPackage(identifier, (HashMap<String, Object>)BKJsonParser.parseJSONString(json));
        } catch (IOException e) {
            // An unreadable file is treated as not installed.
            return null;
        }
    }

    public int getNumberOfPackagesForChannel(String channel) {
        // Counting loads and parses every installed package.
        return getPackagesForChannel(channel).size();
    }

    /**
     * The package at the index of the channel's packages sorted by the rule, or null.
     */
    public PapyrusPackage getPackageAtIndexForChannelWithSortRule(int index, String channel, PackageSortRule sortRule) {
        ArrayList<PapyrusPackage> packages = getPackagesForChannel(channel);
        // RANDOM shuffles again on every call, so successive indexes do not walk one consistent
        // order. NOORDER keeps the identifier order of getPackagesForChannel.
        if (sortRule.sortOrder == PackageSortRule.PackageSortOrder.RANDOM) {
            Collections.shuffle(packages);
        } else if (sortRule.sortOrder != PackageSortRule.PackageSortOrder.NOORDER) {
            Comparator<PapyrusPackage> comparator = getComparatorForSortType(sortRule.sortType);
            boolean descending = (sortRule.sortOrder == PackageSortRule.PackageSortOrder.DESCENDING);
            // DESCENDING uses the reversed comparator. List.sort is stable, so ties keep
            // identifier order.
            packages.sort(descending ? comparator.reversed() : comparator);
        }
        // An index out of range, negative included, gives null instead of throwing.
        return (index >= 0 && index < packages.size()) ? packages.get(index) : null;
    }

    /**
     * The package's image of the subtype ("icon", ...). With cachedOnly only an image already
     * loaded is given, so the call is cheap enough for the main thread; otherwise the file is read.
     */
    public UIImage getImageForIdentifier(String identifier, String subtype, boolean cachedOnly) {
        return getImageForFile(identifier, subtype + ".png", cachedOnly);
    }

    public UIImage getScreenshotForIdentifier(String identifier, boolean thumbnail, boolean cachedOnly) {
        return getImageForFile(identifier, getScreenshotName(thumbnail), cachedOnly);
    }

    public void saveScreenshotForIdentifier(String identifier, boolean thumbnail, UIImage image) {
        // Overwrites any earlier screenshot. The full screenshot's modification time is what
        // RUNNING sorting reads.
        File file = getFile(identifier, getScreenshotName(thumbnail));
        file.getParentFile().mkdirs();
        try (OutputStream output = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the result.
            image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
        synchronized (mImages) {
            // The saved image replaces any cached one at once, so later reads return it without
            // decoding the file.
            mImages.put(identifier + "/" + file.getName(), image);
        }
    }

    private UIImage getImageForFile(String identifier, String name, boolean cachedOnly) {
        String key = identifier + "/" + name;
        synchronized (mImages) {
            // With cachedOnly, a miss returns null without touching the disk.
            if (mImages.containsKey(key) || cachedOnly) {
                return mImages.get(key);
            }
        }
        // The file is read and decoded outside the lock, so other threads are not held up by
        // decoding.
        File file = getFile(identifier, name);
        UIImage image = file.exists() ? UIImage.getImageWithContentsOfFile(file.getPath()) : null;
        // A missing file gives null, and null is never cached, so a later uncached call tries the
        // disk again.
        if (image != null) {
            synchronized (mImages) {
                mImages.put(key, image);
            }
        }
        return image;
    }

    private ArrayList<PapyrusPackage> getPackagesForChannel(String channel) {
        ArrayList<PapyrusPackage> packages = new ArrayList<PapyrusPackage>();
        // File.list gives null when the directory does not exist yet, and that yields an empty
        // list.
        String[] identifiers = mDirectory.list();
        if (identifiers != null) {
            // File.list order is unspecified; sorting by identifier gives the stable base order
            // that NOORDER exposes.
            Arrays.sort(identifiers);
            for (String identifier : identifiers) {
                PapyrusPackage pkg = getPackageForIdentifier(identifier);
                // Entries without a readable package.json are skipped. Objects.equals lets a null
                // channel match packages that have no channel.
                if (pkg != null && Objects.equals(pkg.getChannel(), channel)) {
                    packages.add(pkg);
                }
            }
        }
        return packages;
    }

    /**
     * INSTALL goes by when package.json was written, RUNNING by when the app's screenshot was
     * last saved (as its app view went away); a package never run counts as oldest.
     */
    private Comparator<PapyrusPackage> getComparatorForSortType(PackageSortRule.PackageSortType sortType) {
        switch (sortType) {
            case INSTALL:
                // Reinstalling with overwrite rewrites package.json, so a reinstalled package
                // sorts as newly installed.
                return Comparator.comparingLong(pkg -> getFile(pkg.getIdentifier(), "package.json").lastModified());
            case RUNNING:
                // A package with no screenshot has a lastModified of 0, so it sorts first in
                // ascending order.
                return Comparator.comparingLong(pkg -> getFile(pkg.getIdentifier(), getScreenshotName(false)).lastModified());
            default:
                // Titles pass through NSString.safeString and are compared in their natural order.
                return Comparator.comparing(pkg -> NSString.safeString(pkg.getTitle()));
        }
    }

    private static String getScreenshotName(boolean thumbnail) {
        return thumbnail ? "screenshot-thumbnail.png" : "screenshot.png";
    }

    /**
     * Builds <packages>/<identifier>/<name> with the identifier joined as given.
     */
    private File getFile(String identifier, String name) {
        return new File(new File(mDirectory, identifier), name);
    }
}
