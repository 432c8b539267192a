package net.jalsavo.papyrus;

import android.util.LruCache;

/**
 * The shared cache of file texts by path, bounded by their total length in characters, least
 * recently used first out.
 */
public class PapyrusTextCache extends LruCache<String, String> {
    private static final PapyrusTextCache sSharedCache = new PapyrusTextCache(1024 * 1024);

    public static PapyrusTextCache getSharedCache() {
        return sSharedCache;
    }

    private PapyrusTextCache(int maxChars) {
        super(maxChars);
    }

    @Override
    protected int sizeOf(String path, String text) {
        return text.length();
    }

    public void clear() {
        evictAll();
    }
}
