package net.jalsavo.papyrus;

import android.net.Uri;

import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.payment.PaymentRequest;
import net.jalsavo.papyrus.store.StoreServer;

/**
 * A pending payment request: when a link is its redirect, the store server is asked for the
 * transaction's state, which the handler gets as an Integer on the main thread.
 */
public class PapyrusPaymentRequest {
    private final PaymentRequest mRequest;
    private final RunBlock mHandler;

    public PapyrusPaymentRequest(PaymentRequest request, RunBlock handler) {
        mRequest = request;
        mHandler = handler;
    }

    public boolean handleOpenURL(final Uri url) {
        if (!PapyrusAuthRequest.isRedirectURL(url, mRequest.getRedirectURL())) {
            return false;
        }
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                final int state = StoreServer.getSharedServer().getTransactionStateForPayment(mRequest, url);
                BaseKit.performBlockOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mHandler.run(state);
                    }
                });
            }
        });
        return true;
    }
}
