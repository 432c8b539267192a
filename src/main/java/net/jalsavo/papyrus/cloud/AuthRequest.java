package net.jalsavo.papyrus.cloud;

import android.net.Uri;

/**
 * A sign-in with an outside service, which comes back to the app at its redirect URL with the
 * answer in the query.
 */
public class AuthRequest {
    private final Uri mRedirectURL;

    public AuthRequest(Uri redirectURL) {
        mRedirectURL = redirectURL;
    }

    public Uri getRedirectURL() {
        return mRedirectURL;
    }
}
