package net.jalsavo.papyrus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import net.jalsavo.papyrus.basekit.BKHash;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.sbml.Size;

/**
 * Finds and reads a page's files: resources (read-only, in the resource path) and data (written
 * at run time, in the data path), texts, images and localized strings.
 *
 * Localized strings are the flat JSON map "strings.json" in the resource path, where "key@ko"
 * holds the Korean form of "key". An image name is a resource file name ("icon.png", with
 * "icon@2x.png" preferred when retina files are checked) or an http(s) URL, whose downloaded copy
 * is kept in the data path under "images/".
 */
public class PapyrusResourceLoader {
    private final String mResourcePath;
    private final String mDataPath;
    private final PapyrusImageRegistry mImageRegistry = new PapyrusImageRegistry();
    private HashMap<String, String> mLocalizedStrings;

    /**
     * A loader that only forwards (see PapyrusTemplateResourceLoader).
     */
    protected PapyrusResourceLoader() {
        this(null, null);
    }

    public PapyrusResourceLoader(String resourcePath, String dataPath) {
        mResourcePath = resourcePath;
        mDataPath = dataPath;
    }

    //----------------------------------------------------------------------------------------------

    /**
     * The path of the resource file, or null when there is no such file.
     */
    public String getResourcePathWithName(String name) {
        File file = new File(mResourcePath, name);
        return file.exists() ? file.getPath() : null;
    }

    public String getResourcePathWithName(String name, String ext) {
        return getResourcePathWithName(name + "." + ext);
    }

    /**
     * The path for the data file, whether or not it exists yet.
     */
    public String getDataPathWithName(String name) {
        return new File(mDataPath, name).getPath();
    }

    public String getDataPathWithName(String name, String ext) {
        return getDataPathWithName(name + "." + ext);
    }

    public Uri getResourceURLWithName(String name) {
        String path = getResourcePathWithName(name);
        return (path != null) ? Uri.fromFile(new File(path)) : null;
    }

    public Uri getResourceURLWithName(String name, String ext) {
        return getResourceURLWithName(name + "." + ext);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * The file's text (UTF-8), or null when it cannot be read. Texts are kept in PapyrusTextCache
     * until the file changes.
     */
    public String getStringWithContentsOfFile(String path) {
        if (path == null) {
            return null;
        }
        String key = path + "@" + new File(path).lastModified();
        String text = PapyrusTextCache.getSharedCache().get(key);
        if (text == null) {
            byte[] data = getDataWithContentsOfFile(path);
            if (data != null) {
                text = new String(data, StandardCharsets.UTF_8);
                PapyrusTextCache.getSharedCache().put(key, text);
            }
        }
        return text;
    }

    public String getStringWithContentsOfURL(Uri url) {
        byte[] data = getDataWithContentsOfURL(url);
        return (data != null) ? new String(data, StandardCharsets.UTF_8) : null;
    }

    public byte[] getDataWithContentsOfFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a file: URL from disk and any other URL over the network; null on failure.
     */
    public byte[] getDataWithContentsOfURL(Uri url) {
        if ("file".equals(url.getScheme())) {
            return getDataWithContentsOfFile(url.getPath());
        }
        try {
            return readStream(new URL(url.toString()).openStream());
        } catch (IOException e) {
            Log.w("ResourceLoader", "cannot read " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The string of "key@localeName" in "strings.json", else that of "key", else null.
     */
    public String getLocalizedStringForKey(String key, String localeName) {
        HashMap<String, String> strings = getLocalizedStrings();
        String value = NSDictionary.getLocalizedStringForKey(strings, key, localeName);
        return (value != null) ? value : strings.get(key);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * A registered image of that name, else the image from its file (kept in PapyrusImageCache),
     * or null when there is no file.
     */
    public UIImage loadImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
        UIImage image = getImageRegistry().getImageForName(name);
        if (image == null) {
            image = cachedImageNamed(name, checksRetina, useLongpressSave);
        }
        if (image == null) {
            PapyrusImageSpec spec = selectImageNamed(name, checksRetina, useLongpressSave);
            Bitmap bitmap = (spec != null) ? BitmapFactory.decodeFile(spec.getPath()) : null;
            if (bitmap != null) {
                image = new UIImage(bitmap, spec.getScale());
                cacheImageForName(image, name, checksRetina, useLongpressSave);
            }
        }
        return image;
    }

    /**
     * The file to use for the image name, or null when there is none (a URL not yet downloaded).
     */
    public PapyrusImageSpec selectImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
        if (isRemoteImageName(name)) {
            String path = getDataPathForRemoteImageName(name);
            return new File(path).exists() ? new PapyrusImageSpec(path, 1) : null;
        }
        int dot = name.lastIndexOf('.');
        String retinaName = (dot > 0) ? name.substring(0, dot) + "@2x" + name.substring(dot) : name + "@2x";
        String path = checksRetina ? getResourcePathWithName(retinaName) : null;
        if (path != null) {
            return new PapyrusImageSpec(path, 2);
        }
        path = getResourcePathWithName(name);
        return (path != null) ? new PapyrusImageSpec(path, 1) : null;
    }

    public void cacheImageForName(UIImage image, String name, boolean checksRetina, boolean useLongpressSave) {
        PapyrusImageCache.getSharedCache().put(getCacheKeyForImageNamed(name, checksRetina), image);
    }

    public UIImage cachedImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
        return PapyrusImageCache.getSharedCache().get(getCacheKeyForImageNamed(name, checksRetina));
    }

    /**
     * The image scaled down to fit the size, keeping its aspect; not cached.
     */
    public UIImage loadThumbnailImageNamed(String name, boolean checksRetina, boolean useLongpressSave, Size size) {
        UIImage image = loadImageNamed(name, checksRetina, useLongpressSave);
        if (image == null) {
            return null;
        }
        Size imageSize = image.getSize();
        float scale = Math.min(1, Math.min(size.width / imageSize.width, size.height / imageSize.height));
        return image.getResizedImageWithSize(new Size(imageSize.width * scale, imageSize.height * scale), true);
    }

    /**
     * The image's size in points (pixels divided by its scale), read without decoding it; null
     * when there is no file.
     */
    public Size getSizeForImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
        PapyrusImageSpec spec = selectImageNamed(name, checksRetina, useLongpressSave);
        if (spec == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(spec.getPath(), options);
        return new Size(options.outWidth / spec.getScale(), options.outHeight / spec.getScale());
    }

    /**
     * Fetches an image URL into the data path unless it is there already. True when the image is
     * then at hand (a resource name is at hand when its file exists).
     */
    public boolean downloadImageNamed(String name, boolean checksRetina, boolean useLongpressSave) {
        if (isRemoteImageName(name) && selectImageNamed(name, checksRetina, useLongpressSave) == null) {
            byte[] data = getDataWithContentsOfURL(Uri.parse(name));
            if (data == null) {
                return false;
            }
            File file = new File(getDataPathForRemoteImageName(name));
            file.getParentFile().mkdirs();
            try (FileOutputStream output = new FileOutputStream(file)) {
                output.write(data);
            } catch (IOException e) {
                return false;
            }
        }
        return selectImageNamed(name, checksRetina, useLongpressSave) != null;
    }

    /**
     * The base loader knows no store to fetch app icons or covers from: always false.
     */
    public boolean downloadAppIconForIdentifier(String identifier) {
        return false;
    }

    public boolean downloadCoverImageForIdentifier(String identifier) {
        return false;
    }

    public PapyrusImageRegistry getImageRegistry() {
        return mImageRegistry;
    }

    //----------------------------------------------------------------------------------------------

    private synchronized HashMap<String, String> getLocalizedStrings() {
        if (mLocalizedStrings == null) {
            mLocalizedStrings = new HashMap<>();
            String text = getStringWithContentsOfFile(getResourcePathWithName("strings.json"));
            try {
                JSONObject json = new JSONObject(NSString.safeString(text).isEmpty() ? "{}" : text);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    mLocalizedStrings.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                Log.e("ResourceLoader", "strings.json not readable: " + e.getMessage());
            }
        }
        return mLocalizedStrings;
    }

    private String getCacheKeyForImageNamed(String name, boolean checksRetina) {
        return String.format("%s|%s|%b", mResourcePath, name, checksRetina);
    }

    private boolean isRemoteImageName(String name) {
        return name.startsWith("http://") || name.startsWith("https://");
    }

    private String getDataPathForRemoteImageName(String name) {
        BKHash hash = BKHash.getHashWithAlgorithm(BKHash.BKHashAlgorithm.MD5);
        hash.updateString(name);
        return getDataPathWithName(String.format("images/%032x", new BigInteger(1, hash.digest())));
    }

    private static byte[] readStream(InputStream input) throws IOException {
        try (InputStream stream = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) > 0; ) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        }
    }
}
