// Stand-in for the store's server, which MainStore and the payment redirect would ask over the
// network. It keeps its state in memory: events and valid coupon codes come from StoreServer.json
// beside this class; registered coupons and device tokens are recorded; every payment is unpaid.
package net.jalsavo.papyrus.store;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import net.jalsavo.papyrus.basekit.BKJsonParser;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.payment.PaymentRequest;

public class StoreServer {
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_ALREADY_REGISTERED = 409;

    private static StoreServer sSharedServer;

    private final HashMap<String, Object> mEvents;
    private final ArrayList<?> mCoupons;
    private final HashSet<String> mRegisteredCoupons = new HashSet<String>();
    private final LinkedHashSet<String> mDeviceTokens = new LinkedHashSet<String>();

    @SuppressWarnings("unchecked")
    private StoreServer() {
        HashMap<String, Object> data;
        try (InputStream input = StoreServer.class.getResourceAsStream("StoreServer.json")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            input.transferTo(bytes);
            data = (HashMap<String, Object>)BKJsonParser.parseJSONString(bytes.toString(StandardCharsets.UTF_8.name()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read StoreServer.json", e);
        }
        mEvents = NSDictionary.getDictionaryForKey(data, "events");
        mCoupons = (ArrayList<?>)data.get("coupons");
    }

    public static synchronized StoreServer getSharedServer() {
        if (sSharedServer == null) {
            sSharedServer = new StoreServer();
        }
        return sSharedServer;
    }

    /**
     * The event's data ("title", "message"), or null for an unknown event.
     */
    public synchronized HashMap<String, Object> getEventForIdentifier(String identifier) {
        return NSDictionary.getDictionaryForKey(mEvents, identifier);
    }

    /**
     * 0 when the coupon is registered; ERROR_NOT_FOUND for an unknown code and
     * ERROR_ALREADY_REGISTERED for one registered before.
     */
    public synchronized int registerCoupon(String identifier) {
        if (!mCoupons.contains(identifier)) {
            return ERROR_NOT_FOUND;
        }
        return mRegisteredCoupons.add(identifier) ? 0 : ERROR_ALREADY_REGISTERED;
    }

    public synchronized int registerDeviceToken(String token) {
        mDeviceTokens.add(token);
        return 0;
    }

    /**
     * The device tokens registered so far, oldest first.
     */
    public synchronized ArrayList<String> getDeviceTokens() {
        return new ArrayList<String>(mDeviceTokens);
    }

    /**
     * No payment is ever made here, so every transaction is unpaid.
     */
    public int getTransactionStateForPayment(PaymentRequest request, Uri redirectURL) {
        return PaymentRequest.TRANSACTION_STATE_UNPAID;
    }
}
