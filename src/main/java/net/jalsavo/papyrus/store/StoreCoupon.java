package net.jalsavo.papyrus.store;

/**
 * A coupon code, registered with the store through MainStore.registerCoupon.
 */
public class StoreCoupon {
    private final String mIdentifier;

    public StoreCoupon(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
