package net.jalsavo.papyrus.payment;

import android.net.Uri;

/**
 * A payment for a product made outside the app, which comes back to the app at its redirect URL.
 * The store server then tells the transaction's state.
 */
public class PaymentRequest {
    public static final int TRANSACTION_STATE_UNPAID = 0;

    private final Uri mRedirectURL;

    public PaymentRequest(String productIdentifier, Uri redirectURL) {
        mRedirectURL = redirectURL;
    }

    public Uri getRedirectURL() {
        return mRedirectURL;
    }
}
