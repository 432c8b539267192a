package net.jalsavo.papyrus.basekit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Loads images from URLs in the background.
 */
public class BKImageLoader {
    private static final int TIMEOUT_MILLIS = 15000;

    private static BKImageLoader sSharedLoader;

    public static synchronized BKImageLoader getSharedLoader() {
        if (sSharedLoader == null) {
            sSharedLoader = new BKImageLoader();
        }
        return sSharedLoader;
    }

    /**
     * Fetches and decodes the image in the background; the handler then gets, on the main thread,
     * a BitmapDrawable, or null when the URL could not be read or held no image.
     */
    public void loadImageAtURL(final Uri url, final RunBlock handler) {
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmapAtURL(url);
                final BitmapDrawable image = (bitmap != null)
                        ? new BitmapDrawable(UIApplication.getSharedApplication().getResources(), bitmap)
                        : null;
                BaseKit.performBlockOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.run(image);
                    }
                });
            }
        });
    }

    private Bitmap loadBitmapAtURL(Uri url) {
        try {
            URLConnection connection = new URL(url.toString()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream stream = connection.getInputStream()) {
                return BitmapFactory.decodeStream(stream);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
