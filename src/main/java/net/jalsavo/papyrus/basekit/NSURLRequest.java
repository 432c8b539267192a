package net.jalsavo.papyrus.basekit;

import android.net.Uri;

/**
 * A GET request for a URL, as NSURLRequest.
 */
public class NSURLRequest {
    private final Uri mURL;

    private NSURLRequest(Uri url) {
        mURL = url;
    }

    public static NSURLRequest getRequestWithURL(Uri url) {
        return new NSURLRequest(url);
    }

    public Uri getURL() {
        return mURL;
    }
}
