package net.jalsavo.papyrus;

import android.net.Uri;

import java.util.Objects;

import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.cloud.AuthRequest;

/**
 * A pending auth request: the first link that is its redirect goes to its handler.
 */
public class PapyrusAuthRequest {
    private final AuthRequest mRequest;
    private final RunBlock mHandler;

    public PapyrusAuthRequest(AuthRequest request, RunBlock handler) {
        mRequest = request;
        mHandler = handler;
    }

    /**
     * True when the URL is the redirect; the handler then gets the URL with its query.
     */
    public boolean handleOpenURL(Uri url) {
        if (isRedirectURL(url, mRequest.getRedirectURL())) {
            mHandler.run(url);
            return true;
        }
        return false;
    }

    /**
     * Same scheme, host and path; the query may differ (it carries the answer).
     */
    static boolean isRedirectURL(Uri url, Uri redirectURL) {
        return Objects.equals(url.getScheme(), redirectURL.getScheme())
                && Objects.equals(url.getHost(), redirectURL.getHost())
                && Objects.equals(url.getPath(), redirectURL.getPath());
    }
}
