/*
 * Keeps a process-wide store whose lifetime follows a use count, a lazily filled map of catalogs
 * and a list of observers. getMainStore and releaseMainStore bracket each user; when the count
 * falls to zero the shared instance is dropped and its catalogs are closed. Server calls run
 * inside BaseKit.performBlockInBackground and return their answer directly, after which
 * notifyObservers posts one runnable to the main thread that hands the result to each observer. A
 * handler given to a request runs on the background thread and has already returned by the time
 * observers hear of the same result.
 */
package net.jalsavo.papyrus.store;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.payment.MembershipInvoice;
import net.jalsavo.papyrus.payment.PaymentInvoice;
import net.jalsavo.papyrus.payment.PointsInvoice;

/**
 * The store: one shared instance counted by its users, the catalogs it has opened (the bundled
 * "MainApp" and "Default", and any other by identifier) and its observers. Requests go to the
 * store server in the background; observers hear the answers on the main thread.
 */
public class MainStore {
    /**
     * What the store tells its observers. Error codes are the server's (StoreServer.ERROR_...).
     */
    public interface StoreObserver {
        /**
         * Callbacks are grouped by request, mostly as a success and failure pair; none has a
         * default body, so an observer must implement every one. reloadBundleCatalogs sends
         * storeDidUpdateCatalog on the main thread once for each bundled catalog.
         */
        void storeDidUpdateCatalog(MainStore store, StoreCatalog catalog);
        void storeDidFailToUpdateCatalogWithError(MainStore store, StoreCatalog catalog, int errorCode);

        void storeDidUpdateShowcaseOfName(MainStore store, StoreCatalog catalog, String showcaseName);
        void storeDidFailToUpdateShowcaseOfNameWithError(MainStore store, StoreCatalog catalog, String showcaseName, int errorCode);

        void storeDidUpdateCollectionOfName(MainStore store, StoreCatalog catalog, String shelfName);
        void storeDidFailToUpdateCollectionOfNameWithError(MainStore store, StoreCatalog catalog, String shelfName, int errorCode);

        void storeDidUpdatePanesOfName(MainStore store, StoreCatalog catalog, String panesName);
        void storeDidFailToUpdatePanesOfNameWithError(MainStore store, StoreCatalog catalog, String panesName, int errorCode);

        void storeDidUpdateBannerOfName(MainStore store, StoreCatalog catalog, String bannerName);
        void storeDidFailToUpdateBannerOfNameWithError(MainStore store, StoreCatalog catalog, String bannerName, int errorCode);

        void storeDidFailToDownloadImageForNameWithError(MainStore store, StoreCatalog catalog, String imageName, int errorCode);
        void storeDidDownloadImageForName(MainStore store, StoreCatalog catalog, String imageName);

        void storeDidProcessInvoiceWithInvoices(MainStore store, PaymentInvoice invoice, ArrayList<PaymentInvoice> invoices);
        void storeDidProcessTokenWithInvoices(MainStore store, StoreToken token, ArrayList<PaymentInvoice> invoices);

        void storeDidInquireAdult(MainStore store, boolean adult);
        void storeDidFailToInquireAdultWithError(MainStore store, int errorCode);

        void storeDidUpdateProductsForPayment(MainStore store, HashMap<String, StoreProduct> products);
        void storeDidFailToUpdateProductsForPaymentWithError(MainStore store, HashMap<String, StoreProduct> products, int errorCode);

        void storeWillUpdateCatalog(MainStore store, StoreCatalog catalog, long totalSize);
        void storeDidReceivePortionOfCatalog(MainStore store, StoreCatalog catalog, long length);

        void storeDidDownloadAppIconForIdentifier(MainStore store, String identifier);
        void storeDidFailToDownloadAppIconForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeDidDownloadCoverImageForIdentifier(MainStore store, String identifier);
        void storeDidFailToDownloadCoverImageForIdentifierWithError(MainStore store, String identifier, int errorCode);

        void storeDidFinishDownloadItem(MainStore store, StoreItem item);
        void storeDidFailToDownloadItemWithError(MainStore store, StoreItem item, int errorCode);
        void storeWillStartDownloadItem(MainStore store, StoreItem item, long totalSize);
        void storeDidReceivePortionOfItem(MainStore store, StoreItem item, long length);

        void storeDidFinishDownloadFile(MainStore store, StoreFile file, String fileName);
        void storeDidFailToDownloadFileWithError(MainStore store, StoreFile file, int errorCode);
        void storeWillStartDownloadFile(MainStore store, StoreFile file, long totalSize);
        void storeDidReceivePortionOfFile(MainStore store, StoreFile file, long length);

        void storeWillQueryAppForIdentifier(MainStore store, String identifier);
        void storeDidReceiveAppForIdentifier(MainStore store, StoreApp app, String identifier);
        void storeDidFailToReceiveAppForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeWillQueryAppListForIdentifiers(MainStore store, ArrayList<String> identifiers);
        void storeDidReceiveAppListForIdentifiers(MainStore store, ArrayList<StoreApp> apps, ArrayList<String> identifiers);
        void storeDidFailToReceiveAppListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode);

        void storeWillQueryAdForIdentifier(MainStore store, String identifier);
        void storeDidReceiveAdForIdentifier(MainStore store, StoreAd ad, String identifier);
        void storeDidFailToReceiveAdForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeDidReceiveRewardForAd(MainStore store, StoreAd ad, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToReceiveRewardForAdWithError(MainStore store, StoreAd ad, int errorCode);

        /**
         * queryEventForIdentifier calls this on its caller's thread before the request starts; the
         * receive or failure callback follows on the main thread, the failure carrying
         * ERROR_NOT_FOUND when the server has no such event.
         */
        void storeWillQueryEventForIdentifier(MainStore store, String identifier);
        void storeDidReceiveEventForIdentifier(MainStore store, StoreEvent event, String identifier);
        void storeDidFailToReceiveEventForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeDidSubmitEvent(MainStore store, StoreEvent event, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToSubmitEvent(MainStore store, StoreEvent event, int errorCode);

        void storeWillQueryMembershipForIdentifier(MainStore store, String identifier);
        void storeDidReceiveMembershipForIdentifier(MainStore store, StoreMembership membership, String identifier);
        void storeDidFailToReceiveMembershipForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeWillQueryMembershipListForIdentifiers(MainStore store, ArrayList<String> identifiers);
        void storeDidReceiveMembershipListForIdentifiers(MainStore store, ArrayList<StoreMembership> membershipList, ArrayList<String> identifiers);
        void storeDidFailToReceiveMembershipListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode);

        void storeWillQueryItemForIdentifier(MainStore store, String identifier);
        void storeDidReceiveItemForIdentifier(MainStore store, StoreItem item, String identifier);
        void storeDidFailToReceiveItemForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeWillQueryItemListForIdentifiers(MainStore store, ArrayList<String> identifiers);
        void storeDidReceiveItemListForIdentifiers(MainStore store, ArrayList<StoreItem> itemList, ArrayList<String> identifiers);
        void storeDidFailToReceiveItemListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode);
        void storeWillQueryItemListForProductIdentifier(MainStore store, String productIdentifier);
        void storeDidReceiveItemListForProductIdentifier(MainStore store, ArrayList<StoreItem> itemList, String productIdentifier);
        void storeDidFailToReceiveItemListForProductIdentifierWithError(MainStore store, String productIdentifier, int errorCode);

        void storeWillQueryNotificationForIdentifier(MainStore store, String identifier);
        void storeDidReceiveNotificationForIdentifier(MainStore store, StoreNotification notification, String identifier);
        void storeDidFailToReceiveNotificationForIdentifierWithError(MainStore store, String identifier, int errorCode);

        void storeWillQueryPointsForIdentifier(MainStore store, String identifier);
        void storeDidReceivePointsForIdentifier(MainStore store, StorePoints points, String identifier);
        void storeDidFailToReceivePointsForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeWillQueryPointsListForIdentifiers(MainStore store, ArrayList<String> identifiers);
        void storeDidReceivePointsListForIdentifiers(MainStore store, ArrayList<StorePoints> pointsList, ArrayList<String> identifiers);
        void storeDidFailToReceivePointsListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode);

        void storeWillQueryProductForIdentifier(MainStore store, String identifier);
        void storeDidReceiveProductForIdentifier(MainStore store, StoreProduct product, String identifier);
        void storeDidFailToReceiveProductForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeWillQueryProductListForIdentifiers(MainStore store, ArrayList<String> identifiers);
        void storeDidReceiveProductListForIdentifiers(MainStore store, ArrayList<StoreProduct> productList, ArrayList<String> identifiers);
        void storeDidFailToReceiveProductListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode);

        void storeWillQuerySeriesForIdentifier(MainStore store, String identifier);
        void storeDidReceiveSeriesForIdentifier(MainStore store, StoreSeries series, String identifier);
        void storeDidFailToReceiveSeriesForIdentifierWithError(MainStore store, String identifier, int errorCode);
        void storeWillQuerySeriesListForIdentifiers(MainStore store, ArrayList<String> identifiers);
        void storeDidReceiveSeriesListForIdentifiers(MainStore store, ArrayList<StoreSeries> seriesList, ArrayList<String> identifiers);
        void storeDidFailToReceiveSeriesListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode);

        /**
         * registerDeviceToken sends one of this pair on the main thread, the failure with the
         * server's nonzero code.
         */
        void storeDidRegisterDeviceToken(MainStore store, String token);
        void storeDidFailToRegisterDeviceTokenWithError(MainStore store, String token, int errorCode);
        void storeDidUnregisterDeviceToken(MainStore store, String token);
        void storeDidFailToUnregisterDeviceTokenWithError(MainStore store, String token, int errorCode);

        void storeDidReceiveCurrentDate(MainStore store, Date date);
        void storeDidFailToReceiveCurrentDateWithError(MainStore store, int errorCode);

        void storeDidSubmitDataToURL(MainStore store, HashMap<String, Object> info, Uri uri, HashMap<String, Object> responseDict);
        void storeDidFailToSubmitDataToURL(MainStore store, HashMap<String, Object> info, Uri uri, int errorCode);

        void storeDidInquireMemberships(MainStore store, ArrayList<MembershipInvoice> membershipInvoices);
        void storeDidFailToInquireMembershipsWithError(MainStore store, int errorCode);
        void storeDidInquireMembershipForIdentifier(MainStore store, String membershipIdentifier, MembershipInvoice membershipInvoice);
        void storeDidFailToInquireMembershipForIdentifierWithError(MainStore store, String membershipIdentifier, int errorCode);

        void storeDidInquirePoints(MainStore store, ArrayList<PointsInvoice> pointsInvoices);
        void storeDidFailToInquirePointsWithError(MainStore store, int errorCode);
        void storeDidInquirePointsForIdentifier(MainStore store, String productIdentifier, PointsInvoice pointsInvoice);
        void storeDidFailToInquirePointsForIdentifierWithError(MainStore store, String productIdentifier, int errorCode);

        void storeDidRestoreProducts(MainStore store, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToRestoreProductsWithError(MainStore store, int errorCode);

        void storeDidPurchaseProduct(MainStore store, StoreProduct product, StorePoints originalPoints, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToPurchaseProductWithError(MainStore store, StoreProduct product, StorePoints originalPoints, int errorCode);
        void storeDidPurchaseProductList(MainStore store, ArrayList<StoreProduct> productList, StorePoints originalPoints, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToPurchaseProductListWithError(MainStore store, ArrayList<StoreProduct> productList, StorePoints originalPoints, int errorCode);

        void storeDidExchangeCoupon(MainStore store, StoreCoupon coupon, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToExchangeCouponWithError(MainStore store, StoreCoupon coupon, int errorCode);
        /**
         * registerCoupon sends one of this pair on the main thread, after its handler has already
         * been given the code.
         */
        void storeDidRegisterCoupon(MainStore store, StoreCoupon coupon, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToRegisterCouponWithError(MainStore store, StoreCoupon coupon, int errorCode);

        void storeDidConsumePoints(MainStore store, StorePoints points, PointsInvoice pointsInvoice);
        void storeDidFailToConsumePointsWithError(MainStore store, StorePoints points, int errorCode);

        void storeDidCompleteProcessingPurchases(MainStore store, ArrayList<PaymentInvoice> invoices);
        void storeDidFailToCompleteProcessingPurchasesWithError(MainStore store, int errorCode);
    }

    /**
     * Catalog identifiers that come with the app; reloadBundleCatalogs walks them in this order
     * and opens any not yet in mCatalogs.
     */
    private static final String[] BUNDLE_CATALOGS = { "MainApp", "Default" };

    /**
     * The shared instance, or null before the first getMainStore and after the last
     * releaseMainStore; it and sUsageCount change only inside those two static synchronized
     * methods, under the class lock.
     */
    private static MainStore sMainStore;
    private static int sUsageCount;

    /**
     * Copy-on-write, so the main thread can iterate while other threads add or remove observers,
     * without ConcurrentModificationException; each loop works on a snapshot taken when it starts.
     */
    private final CopyOnWriteArrayList<StoreObserver> mObservers = new CopyOnWriteArrayList<StoreObserver>();
    /**
     * Identifier to opened catalog; every access goes through a method synchronized on this store,
     * so concurrent lookups of one identifier yield a single catalog.
     */
    private final HashMap<String, StoreCatalog> mCatalogs = new HashMap<String, StoreCatalog>();
    /**
     * Fetched once when the store is built; the background blocks call it synchronously and act on
     * its return value.
     */
    private final StoreServer mServer = StoreServer.getSharedServer();

    /**
     * Lets each notification be a lambda taking one observer, which notifyObservers applies to
     * every registered observer on the main thread.
     */
    private interface ObserverCall {
        void call(StoreObserver observer);
    }

    /**
     * Each call is paired with releaseMainStore; the store closes when its last user releases it.
     */
    public static synchronized MainStore getMainStore() {
        if (sMainStore == null) {
            sMainStore = new MainStore();
        }
        // Counted on every call, the creating one included: two users calling getMainStore leave
        // the count at 2.
        sUsageCount++;
        return sMainStore;
    }

    public static synchronized void releaseMainStore(MainStore store) {
        // A store that is no longer the shared one is ignored, so a late release cannot close a
        // newer store or push the count below zero. Example: with the count at 2, the first
        // release leaves 1 and the store open; the second reaches 0, clears sMainStore and closes
        // every catalog.
        if (store == sMainStore && --sUsageCount == 0) {
            // Cleared before closing, so the next getMainStore builds a fresh store with new
            // catalogs instead of handing out this one.
            sMainStore = null;
            store.closeCatalogs();
        }
    }

    public void addObserver(StoreObserver observer) {
        // addIfAbsent ignores an observer already in the list (by equals), so it hears each
        // notification once however often it is added, and one removeObserver takes it out.
        mObservers.addIfAbsent(observer);
    }

    public void removeObserver(StoreObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * The catalog under the identifier, opened on first use (its bundled files are copied then).
     */
    public synchronized StoreCatalog getCatalogForIdentifier(String identifier) {
        // Runs under the store's lock, so whatever work the StoreCatalog constructor does holds up
        // other catalog lookups until it finishes.
        StoreCatalog catalog = mCatalogs.get(identifier);
        if (catalog == null) {
            catalog = new StoreCatalog(identifier);
            mCatalogs.put(identifier, catalog);
        }
        return catalog;
    }

    /**
     * After an app update: copies the bundled catalogs' files again and rebuilds their data.
     */
    public void reloadBundleCatalogs() {
        // The reloading runs on the caller's thread; only the notifications go to the main thread,
        // one post per catalog.
        for (String identifier : BUNDLE_CATALOGS) {
            final StoreCatalog catalog = getCatalogForIdentifier(identifier);
            catalog.reloadResources();
            catalog.reloadData();
            // Inside a lambda this is still the MainStore, and catalog is captured per iteration,
            // so each post reports its own catalog.
            notifyObservers(observer -> observer.storeDidUpdateCatalog(this, catalog));
        }
    }

    /**
     * Asks the server for the event. The handler gets the StoreEvent on a background thread; an
     * unknown event reaches only the observers, as a failure.
     */
    public void queryEventForIdentifier(final String identifier, final RunBlock handler) {
        // Iterates the observers directly rather than through notifyObservers, so this call
        // reaches them on whatever thread asked for the event.
        for (StoreObserver observer : mObservers) {
            observer.storeWillQueryEventForIdentifier(this, identifier);
        }
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                // Blocks this background thread until the server answers; null stands for no such
                // event.
                HashMap<String, Object> eventDict = mServer.getEventForIdentifier(identifier);
                if (eventDict != null) {
                    StoreEvent event = new StoreEvent(eventDict);
                    // The handler gets the event first and returns before the observers' post is
                    // even queued; it is not called when the lookup fails.
                    handler.run(event);
                    // MainStore.this is needed because the lambda sits in the anonymous Runnable,
                    // where plain this would be the Runnable.
                    notifyObservers(observer -> observer.storeDidReceiveEventForIdentifier(MainStore.this, event, identifier));
                } else {
                    // A null answer is always reported as ERROR_NOT_FOUND, whatever the reason the
                    // server gave none.
                    notifyObservers(observer -> observer.storeDidFailToReceiveEventForIdentifierWithError(MainStore.this, identifier, StoreServer.ERROR_NOT_FOUND));
                }
            }
        });
    }

    /**
     * Registers the coupon with the server. The handler gets the server's error code as an
     * Integer (0 when the coupon was registered) on a background thread.
     */
    public void registerCoupon(final StoreCoupon coupon, final RunBlock handler) {
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                // 0 means success; any other value is the server's error code, passed on unchanged
                // to both the handler and the observers.
                int errorCode = mServer.registerCoupon(coupon.getIdentifier());
                // Called for both outcomes, on this background thread, before the observers are
                // notified; the int is boxed to Integer for RunBlock.
                handler.run(errorCode);
                if (errorCode == 0) {
                    ArrayList<PaymentInvoice> invoices = new ArrayList<PaymentInvoice>();
                    notifyObservers(observer -> observer.storeDidRegisterCoupon(MainStore.this, coupon, invoices));
                } else {
                    notifyObservers(observer -> observer.storeDidFailToRegisterCouponWithError(MainStore.this, coupon, errorCode));
                }
            }
        });
    }

    /**
     * Like registerCoupon but without a handler: the outcome reaches the observers only, on the
     * main thread.
     */
    public void registerDeviceToken(final String token) {
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                int errorCode = mServer.registerDeviceToken(token);
                if (errorCode == 0) {
                    notifyObservers(observer -> observer.storeDidRegisterDeviceToken(MainStore.this, token));
                } else {
                    notifyObservers(observer -> observer.storeDidFailToRegisterDeviceTokenWithError(MainStore.this, token, errorCode));
                }
            }
        });
    }

    /**
     * Posts one runnable to the main thread from whatever thread calls it; the observer list is
     * read only when that runnable runs, so an observer added in between still gets the call and
     * one removed in between does not.
     */
    private void notifyObservers(final ObserverCall call) {
        BaseKit.performBlockOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (StoreObserver observer : mObservers) {
                    call.call(observer);
                }
            }
        });
    }

    /**
     * Synchronized on the store so it cannot interleave with getCatalogForIdentifier; once the map
     * is cleared, a later lookup on this same store would open a new catalog.
     */
    private synchronized void closeCatalogs() {
        for (StoreCatalog catalog : mCatalogs.values()) {
            catalog.close();
        }
        mCatalogs.clear();
    }
}
