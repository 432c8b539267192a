package net.jalsavo.papyrus;

import android.util.LruCache;

import net.jalsavo.papyrus.basekit.UIImage;

/**
 * The shared cache of loaded images by key (see PapyrusResourceLoader), least recently used
 * first out.
 */
public class PapyrusImageCache extends LruCache<String, UIImage> {
    private static final PapyrusImageCache sSharedCache = new PapyrusImageCache(64);

    public static PapyrusImageCache getSharedCache() {
        return sSharedCache;
    }

    private PapyrusImageCache(int maxImages) {
        super(maxImages);
    }

    public void clear() {
        evictAll();
    }
}
