package net.jalsavo.papyrus.basekit;

import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * NSURL-like helpers on android.net.Uri.
 */
public class NSURL {
    /**
     * Null for null or for a string that is not a valid URL (RFC 3986), as URLWithString: gives
     * nil. A relative reference is valid.
     */
    public static Uri getURLWithString(String string) {
        if (string == null) {
            return null;
        }
        try {
            new URI(string);
        } catch (URISyntaxException e) {
            return null;
        }
        return Uri.parse(string);
    }

    public static String getAbsoluteString(Uri url) {
        return (url != null) ? url.toString() : null;
    }

    public static boolean isEqualToScheme(Uri url, String scheme) {
        return scheme.equalsIgnoreCase(url.getScheme());
    }

    /**
     * The decoded path segments: "app://app/ID/page" gives [ID, page].
     */
    public static ArrayList<String> getPathComponents(Uri url) {
        return new ArrayList<>(url.getPathSegments());
    }

    /**
     * The query as written (still percent-encoded), or null.
     */
    public static String getQuery(Uri url) {
        return url.getEncodedQuery();
    }

    /**
     * Parses "a=1&b=x%20y&c" into {a=1, b=x y, c=""}; each name and value is percent-decoded. A
     * null or empty query gives an empty map; a later duplicate name wins.
     */
    public static HashMap<String, Object> parseParams(String query) {
        HashMap<String, Object> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String name = (index >= 0) ? pair.substring(0, index) : pair;
            String value = (index >= 0) ? pair.substring(index + 1) : "";
            params.put(Uri.decode(name), Uri.decode(value));
        }
        return params;
    }
}
