package net.jalsavo.papyrus.payment;

import android.net.Uri;

/**
 * A payment for a product made outside the app, which comes back to the app at its redirect URL.
 * The store server then tells the transaction's state.
 */
public class PaymentRequest {
    public static final int TRANSACTION_STATE_UNPAID = 0;
    public static final int TRANSACTION_STATE_PAID = 1;

    private final String mProductIdentifier;
    private final Uri mRedirectURL;

    public PaymentRequest(String productIdentifier, Uri redirectURL) {
        mProductIdentifier = productIdentifier;
        mRedirectURL = redirectURL;
    }

    public String getProductIdentifier() {
        return mProductIdentifier;
    }

    public Uri getRedirectURL() {
        return mRedirectURL;
    }
}
