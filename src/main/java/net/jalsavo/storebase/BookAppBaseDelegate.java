/*
 * Connects Android app lifecycle callbacks to the shared MainStore and to the main activity, which
 * it treats as a MainViewBaseController. The store is fetched lazily into mMainStore, and this
 * delegate registers as its observer when launch goes ahead. Catalogs are reloaded once after a
 * bundle version change. The store is released on termination. Launch also handles the
 * first-launch install referrer and starts a debug console on emulators or debuggable builds. Deep
 * links are routed by URL host to app actions, events or coupons, with an optional fire-and-forget
 * post-url request. Every StoreObserver callback has an empty body, so store events have no effect
 * unless a subclass overrides them.
 */
package net.jalsavo.storebase;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusAppDelegate;
import net.jalsavo.papyrus.PapyrusObjectView;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.InstallReferrerHelper;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSRunLoop;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.basekit.NSURLConnection;
import net.jalsavo.papyrus.basekit.NSURLRequest;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIApplication;
import net.jalsavo.papyrus.basekit.UIDevice;
import net.jalsavo.papyrus.console.MainConsole;
import net.jalsavo.papyrus.payment.MembershipInvoice;
import net.jalsavo.papyrus.payment.PaymentInvoice;
import net.jalsavo.papyrus.payment.PointsInvoice;
import net.jalsavo.papyrus.store.MainStore;
import net.jalsavo.papyrus.store.StoreAd;
import net.jalsavo.papyrus.store.StoreApp;
import net.jalsavo.papyrus.store.StoreCatalog;
import net.jalsavo.papyrus.store.StoreCoupon;
import net.jalsavo.papyrus.store.StoreEvent;
import net.jalsavo.papyrus.store.StoreFile;
import net.jalsavo.papyrus.store.StoreItem;
import net.jalsavo.papyrus.store.StoreMembership;
import net.jalsavo.papyrus.store.StoreNotification;
import net.jalsavo.papyrus.store.StorePoints;
import net.jalsavo.papyrus.store.StoreProduct;
import net.jalsavo.papyrus.store.StoreSeries;
import net.jalsavo.papyrus.store.StoreToken;

/**
 * Most lifecycle and notification methods do little themselves and forward to the controller
 * returned by getMainController(), so that controller holds most of the behaviour.
 */
public class BookAppBaseDelegate extends PapyrusAppDelegate implements MainStore.StoreObserver {
    /**
     * Filled lazily from MainStore.getMainStore() by applicationWillFinishLaunching or by
     * registerDeviceToken, whichever runs first, and handed back to MainStore.releaseMainStore on
     * termination. applicationOpenURL and applicationWillTerminate use it without a null check, so
     * they rely on one of those two having run.
     */
    protected MainStore mMainStore;
    /**
     * Set by applicationDidChangeFromBundleVersion and read and cleared by
     * applicationWillFinishLaunching. The reload therefore happens only if the version change was
     * reported before a successful willFinishLaunching.
     */
    protected boolean mShouldReloadCatalogs;

    @Override
    public boolean applicationWillFinishLaunching(UIApplication application, Intent options) {
        // When the superclass rejects the launch, the store is neither fetched nor observed and
        // false is passed up unchanged.
        if (super.applicationWillFinishLaunching(application, options)) {
            // registerDeviceToken may already have fetched the store, so it is fetched here only
            // when still missing, and that same instance is reused.
            if (mMainStore == null) {
                mMainStore = MainStore.getMainStore();
            }
            // Observer registration happens on every successful willFinishLaunching, and
            // applicationWillTerminate undoes it with removeObserver.
            mMainStore.addObserver(this);
            if (mShouldReloadCatalogs) {
                // Runs only when a bundle version change was flagged; otherwise a normal launch
                // leaves the cached bundle catalogs alone.
                mMainStore.reloadBundleCatalogs();
                // Once per update: a later main activity in the same process must not reload.
                mShouldReloadCatalogs = false;
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean applicationDidFinishLaunching(UIApplication application, Intent options) {
        // The delegate's own launch work runs only after the superclass accepts the launch;
        // otherwise false is returned and nothing here runs.
        if (super.applicationDidFinishLaunching(application, options)) {
            SharedPreferences userDefaults = BaseKit.getDefaultPreferences();
            // The key is absent on a fresh install, so the false default selects the first-launch
            // path. After it is written true, this branch never runs again for that install.
            if (!userDefaults.getBoolean("AppFirstLaunched", false)) {
				// The referrer arrives asynchronously, so didInstallAppWithReferrer may run after
				// this method has already returned true.
				InstallReferrerHelper.getInstallReferrer(new RunBlock() {
					@Override
					public void run(Object referrer) {
                        // The callback delivers an Object, which is cast to String here; a value
                        // of another type would throw ClassCastException at this cast.
                        didInstallAppWithReferrer((String)referrer);
					}
				});
                // The flag is written right after the referrer is requested, not inside the
                // callback. A referrer lookup that never calls back still marks the first launch
                // as done.
                SharedPreferences.Editor editor = userDefaults.edit();
                editor.putBoolean("AppFirstLaunched", true);
                // commit() writes synchronously on the calling thread; its boolean result is not
                // checked.
                editor.commit();
            }
            // This guard matches the one in applicationWillTerminate, so the console is stopped
            // under the same conditions in which it was started.
            if (BaseKit.isRunningOnEmulator() || BaseKit.isDebuggable()) {
                // Console start is handed to the controller's initial handler rather than run
                // inline; the targetView argument the block receives is not used.
                getMainController().scheduleInitialHandler(new RunBlock() {
                    @Override
                    public void run(Object targetView) {
                        BookAppBaseDelegate.this.startConsole();
                    }
                });
            }
            // Launch reports a foreground transition to the controller itself. Later returns to
            // the foreground are reported through applicationWillEnterForeground.
            didEnterForeground();
            return true;
        }
        return false;
    }

    @Override
    public void applicationDidRegisterForRemoteNotificationsWithDeviceToken(UIApplication application, String token) {
        // The token is stored on the current UIDevice before the store registration and the
        // controller notice, so both of those can read it from the device.
        super.applicationDidRegisterForRemoteNotificationsWithDeviceToken(application, token);
        UIDevice.getCurrentDevice().setDeviceToken(token);
		registerDeviceToken(token);
        getMainController().didRegisterNotificationsDeviceToken(token);
    }

    @Override
    protected void applicationDidChangeFromBundleVersion(UIApplication application, String version) {
        super.applicationDidChangeFromBundleVersion(application, version);
        // Only raises the flag; the actual reload waits for the next successful
        // applicationWillFinishLaunching.
        mShouldReloadCatalogs = true;
    }

    @Override
    public void applicationWillEnterForeground(UIApplication application) {
        super.applicationWillEnterForeground(application);
        // Shares didEnterForeground with the launch path, so a subclass that overrides that hook
        // changes both.
        didEnterForeground();
    }

    @Override
    public void applicationDidEnterBackground(UIApplication application) {
        super.applicationDidEnterBackground(application);
        // Routed through the overridable didEnterBackground hook instead of calling the controller
        // directly, which mirrors the foreground path.
        didEnterBackground();
    }

    @Override
    public void applicationWillTerminate(UIApplication application) {
        super.applicationWillTerminate(application);
        // Same emulator-or-debuggable test as at launch, so stopConsole is not called when the
        // console was never started.
        if (BaseKit.isRunningOnEmulator() || BaseKit.isDebuggable()) {
            stopConsole();
        }
        // The observer is removed before the store is released, so no further store callbacks
        // reach this delegate while the release happens.
        mMainStore.removeObserver(this);
        MainStore.releaseMainStore(mMainStore);
    }

    @Override
    public boolean applicationOpenURL(UIApplication application, Uri uri, Intent options) {

        // The superclass gets the first chance at every URL; host routing below runs only when it
        // declines.
        if (super.applicationOpenURL(application, uri, options)) {
            return true;
        }

        // Host "app": the first path component, if any, names the target app. With no path the
        // identifier stays null, which performActionForDataDictWithAppIdentifier treats the same
        // as "__MAIN__".
        if (uri.getHost() != null && uri.getHost().equals("app")) {

            ArrayList<String> paths = NSURL.getPathComponents(uri);
            String appIdentifier = null;
            if (paths!=null && paths.size()>0) {
                appIdentifier = paths.get(0);
            }

            String query = NSURL.getQuery(uri);
            // Query parameters become the data dictionary that drives the action or script choice
            // and carries any "post-url".
            HashMap<String, Object> info = NSURL.parseParams(query);
            performActionForDataDictWithAppIdentifier(info, appIdentifier);

            // The post is issued after the action dispatch. requestToPostURLForDataDict reads the
            // same key again as a URL and checks it once more.
            String postURL = NSDictionary.getStringForKey(info, "post-url");
            if (postURL != null) {
                requestToPostURLForDataDict(info);
            }
            return true;

        }
        else if (uri.getHost() != null && uri.getHost().equals("event")) {

            // Host "event": the event branch returns true even without a path. In that case no
            // event is queried, and only the optional post-url request is made.
            ArrayList<String> paths = NSURL.getPathComponents(uri);
            String query = NSURL.getQuery(uri);
            HashMap<String, Object> info = NSURL.parseParams(query);

            if (paths!=null && paths.size()>0) {
                String eventIdentifier = paths.get(0);
                // The store answers asynchronously through this block, so the prompt happens after
                // applicationOpenURL has already returned.
                mMainStore.queryEventForIdentifier(eventIdentifier, new RunBlock() {
                    @Override
                    public void run(Object event) {
                        // promptEvent is pushed onto the main thread, whatever thread the store
                        // callback runs on.
                        BaseKit.performBlockOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                getMainController().promptEvent((StoreEvent)event);
                            }
                        });
                    }
                });
            }

            String postURL = NSDictionary.getStringForKey(info, "post-url");
            if (postURL != null) {
                requestToPostURLForDataDict(info);
            }
            return true;

        }
        else if (uri.getHost() != null && uri.getHost().equals("coupon")) {

            // Host "coupon": the first path component becomes the identifier of a new StoreCoupon,
            // which the controller registers. A URL without a path registers nothing but still
            // returns true.
            ArrayList<String> paths = NSURL.getPathComponents(uri);
            String query = NSURL.getQuery(uri);
            HashMap<String, Object> info = NSURL.parseParams(query);

            if (paths!=null && paths.size()>0) {
                String identifier = paths.get(0);
                StoreCoupon coupon = new StoreCoupon(identifier);
                getMainController().registerCoupon(coupon);
            }

            String postURL = NSDictionary.getStringForKey(info, "post-url");
            if (postURL != null) {
                requestToPostURLForDataDict(info);
            }
            return true;

        }
        else {

            // Any other host, including a URL with no host, is left to the controller, and its
            // answer becomes this method's result.
            return getMainController().handleOpenURL(uri);

        }
    }

    /**
     * Casts whatever BaseKit reports as the main activity. Only didReceiveNotification and
     * didReceiveEventAction check the result for null; every other caller dereferences it
     * directly.
     */
    public MainViewBaseController getMainController() {
        return (MainViewBaseController)BaseKit.getMainActivity();
    }

    @Override
    public void registerObjectClasses() {
        // The base registrations run first, then the type strings below are mapped to store view
        // classes. Dotted strings such as "showcase.rss.jukebox" are separate keys of their own.
        super.registerObjectClasses();

        PapyrusObjectView.registerObjectClassForType(PanesObjectView.class,                     "panes");
        PapyrusObjectView.registerObjectClassForType(BannerObjectView.class,                    "banner");

        PapyrusObjectView.registerObjectClassForType(ShowcaseObjectView.class,                  "showcase");

        PapyrusObjectView.registerObjectClassForType(JukeboxObjectView.class,                   "showcase.jukebox");
        PapyrusObjectView.registerObjectClassForType(MediaObjectView.class,                     "showcase.media");
        PapyrusObjectView.registerObjectClassForType(EpisodeObjectView.class,                   "showcase.episode");
        PapyrusObjectView.registerObjectClassForType(PackagesObjectView.class,                  "showcase.packages");
        PapyrusObjectView.registerObjectClassForType(BookcaseObjectView.class,                  "showcase.bookcase");
        PapyrusObjectView.registerObjectClassForType(BookcasesObjectView.class,                 "showcase.bookcases");
        PapyrusObjectView.registerObjectClassForType(ReadingsObjectView.class,                  "showcase.readings");
        PapyrusObjectView.registerObjectClassForType(AppsObjectView.class,                      "showcase.apps");
        PapyrusObjectView.registerObjectClassForType(ItemsObjectView.class,                     "showcase.items");
        PapyrusObjectView.registerObjectClassForType(StatisticsObjectView.class,                "showcase.stats");
        PapyrusObjectView.registerObjectClassForType(MarksObjectView.class,                     "showcase.marks");
        PapyrusObjectView.registerObjectClassForType(ReviewsObjectView.class,                   "showcase.reviews");
        PapyrusObjectView.registerObjectClassForType(PurchasesObjectView.class,                 "showcase.purchases");
        PapyrusObjectView.registerObjectClassForType(CouponsObjectView.class,                   "showcase.coupons");
        PapyrusObjectView.registerObjectClassForType(WishListObjectView.class,                  "showcase.wishlist");
        PapyrusObjectView.registerObjectClassForType(FolderObjectView.class,                    "showcase.folder");
        PapyrusObjectView.registerObjectClassForType(ContactsObjectView.class,                  "showcase.contacts");
        PapyrusObjectView.registerObjectClassForType(PhotosObjectView.class,                    "showcase.photos");
        PapyrusObjectView.registerObjectClassForType(CalendarObjectView.class,                  "showcase.calendar");
        PapyrusObjectView.registerObjectClassForType(YouTubeObjectView.class,                   "showcase.youtube");
        PapyrusObjectView.registerObjectClassForType(FacebookObjectView.class,                  "showcase.facebook");
        PapyrusObjectView.registerObjectClassForType(RssObjectView.class,                       "showcase.rss");

        PapyrusObjectView.registerObjectClassForType(RssJukeboxView.class,                      "showcase.rss.jukebox");
        PapyrusObjectView.registerObjectClassForType(RssMediaView.class,                        "showcase.rss.media");
        PapyrusObjectView.registerObjectClassForType(RssObjectView.class,                       "showcase.rss");

        PapyrusObjectView.registerObjectClassForType(PodcastObjectView.class,                   "showcase.podcast");
        PapyrusObjectView.registerObjectClassForType(PodcastJukeboxView.class,                  "showcase.podcast.jukebox");
        PapyrusObjectView.registerObjectClassForType(PodcastMediaView.class,                    "showcase.podcast.media");

        PapyrusObjectView.registerObjectClassForType(CardObjectView.class,                      "card");
        PapyrusObjectView.registerObjectClassForType(CellObjectView.class,                      "cell");

        PapyrusObjectView.registerObjectClassForType(WidgetObjectView.class,                    "widget");
        PapyrusObjectView.registerObjectClassForType(EditorObjectView.class,                    "editor");

        PapyrusObjectView.registerObjectClassForType(StoreImageView.class,                      "image");
        PapyrusObjectView.registerObjectClassForType(AppImageView.class,                        "image.app");
        PapyrusObjectView.registerObjectClassForType(YouTubeImageView.class,                    "image.youtube");

        PapyrusObjectView.registerObjectClassForType(StoreChartView.class,                      "chart");
        PapyrusObjectView.registerObjectClassForType(StatisticsChartView.class,                 "chart.stats");

        PapyrusObjectView.registerObjectClassForType(StoreWebView.class,                        "web");

    }

    /**
     * Precedence is fixed: an "action" wins over a "script", and only when neither is present does
     * a non-main identifier open an app. For example, {action=x} with identifier "reader" is
     * scheduled for that app, {script=y} with identifier null runs immediately on the main
     * controller, and {} with "__MAIN__" does nothing.
     */
    public void performActionForDataDictWithAppIdentifier(HashMap<String, Object> dict, String appIdentifier) {
        
        // A missing "subview" defaults to "__MAIN__". The reassignment only changes the local
        // dict, and that dict is what the controller receives below.
        if (NSDictionary.getStringForKey(dict, "subview") == null) {
        
            dict = NSDictionary.getDictionaryByAddingEntriesFromDictionary(dict, new HashMap<String, Object>() {{
                put("subview", "__MAIN__");
            }});
            
        }
        
        if (NSDictionary.getStringForKey(dict, "action") != null) {
            
            // null and "__MAIN__" both mean the main app, so the action runs now. Any other
            // identifier is scheduled for that app instead.
            if (appIdentifier == null || appIdentifier.equals("__MAIN__")) {
                getMainController().performActionForDataDict(dict);
            }
            else {
                getMainController().scheduleActionForDataDictWithAppIdentifier(dict, appIdentifier);
            }
            // Returning here keeps a dictionary with both "action" and "script" from also running
            // its script.
            return;
            
        }

        if (NSDictionary.getStringForKey(dict, "script") != null) {

            // Same main-or-other split as for actions, applied to scripts.
            if (appIdentifier == null || appIdentifier.equals("__MAIN__")) {
                getMainController().performScriptForDataDict(dict);
            }
            else {
                getMainController().scheduleScriptForDataDictWithAppIdentifier(dict, appIdentifier);
            }
            return;

        }

        // Reached only when the dictionary has neither key; the main app is already open, so
        // nothing is done for it.
        if (appIdentifier != null && !appIdentifier.equals("__MAIN__")) {
            getMainController().openAppForIdentifier(appIdentifier);
        }
    }

    /**
     * Freezing and unfreezing are forwarded to the controller. Like most callers of
     * getMainController, they assume a main activity exists.
     */
    public void freezeWithMessage(String message) {
        getMainController().freezeWithMessage(message);
    }

    public void freezeWithProgressMessage(String message) {
        getMainController().freezeWithProgressMessage(message);
    }

    public void unfreeze() {
        getMainController().unfreeze();
    }

    @Override
    public void writeLogMessage(String message) {
        // Log lines are produced only on emulators or debuggable builds. Elsewhere the message is
        // dropped entirely.
        if (BaseKit.isRunningOnEmulator() || BaseKit.isDebuggable()) {
            // Each line gets its own prefix, so "a\nb" is written as "DEBUG: a" and then "DEBUG:
            // b".
            for (String line : NSString.getComponentsSeparatedByString(message, "\n")) {
                writeMessageToConsole(String.format("DEBUG: %s", line));
            }
        }
    }

    // MainStore.StoreObserver

    @Override public void storeDidUpdateCatalog(MainStore store, StoreCatalog catalog) {}
    /**
     * Like storeDidUpdateCatalog above, this and every StoreObserver callback down to
     * storeDidFailToCompleteProcessingPurchasesWithError has an empty body.
     */
    @Override public void storeDidFailToUpdateCatalogWithError(MainStore store, StoreCatalog catalog, int errorCode) {}

    @Override public void storeDidUpdateShowcaseOfName(MainStore store, StoreCatalog catalog, String showcaseName) {}
    @Override public void storeDidFailToUpdateShowcaseOfNameWithError(MainStore store, StoreCatalog catalog, String showcaseName, int errorCode) {}

    @Override public void storeDidUpdateCollectionOfName(MainStore store, StoreCatalog catalog, String shelfName) {}
    @Override public void storeDidFailToUpdateCollectionOfNameWithError(MainStore store, StoreCatalog catalog, String shelfName, int errorCode) {}

    @Override public void storeDidUpdatePanesOfName(MainStore store, StoreCatalog catalog, String panesName) {}
    @Override public void storeDidFailToUpdatePanesOfNameWithError(MainStore store, StoreCatalog catalog, String panesName, int errorCode) {}

    @Override public void storeDidUpdateBannerOfName(MainStore store, StoreCatalog catalog, String bannerName) {}
    @Override public void storeDidFailToUpdateBannerOfNameWithError(MainStore store, StoreCatalog catalog, String bannerName, int errorCode) {}

    @Override public void storeDidFailToDownloadImageForNameWithError(MainStore store, StoreCatalog catalog, String imageName, int errorCode) {}
    @Override public void storeDidDownloadImageForName(MainStore store, StoreCatalog catalog, String imageName) {}

    /**
     * Payment and token results are ignored here as well; a subclass has to override these to act
     * on the invoice lists.
     */
    @Override public void storeDidProcessInvoiceWithInvoices(MainStore store, PaymentInvoice invoice, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidProcessTokenWithInvoices(MainStore store, StoreToken token, ArrayList<PaymentInvoice> invoices) {}

    @Override public void storeDidInquireAdult(MainStore store, boolean adult) {}
    @Override public void storeDidFailToInquireAdultWithError(MainStore store, int errorCode) {}

    @Override public void storeDidUpdateProductsForPayment(MainStore store, HashMap<String, StoreProduct> products) {}
    @Override public void storeDidFailToUpdateProductsForPaymentWithError(MainStore store, HashMap<String, StoreProduct> products, int errorCode) {}

    /**
     * The will and portion callbacks for catalogs, items and files pass byte counts that could
     * drive progress display, but nothing here reads them.
     */
    @Override public void storeWillUpdateCatalog(MainStore store, StoreCatalog catalog, long totalSize) {}
    @Override public void storeDidReceivePortionOfCatalog(MainStore store, StoreCatalog catalog, long length) {}

    @Override public void storeDidDownloadAppIconForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidFailToDownloadAppIconForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeDidDownloadCoverImageForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidFailToDownloadCoverImageForIdentifierWithError(MainStore store, String identifier, int errorCode) {}

    @Override public void storeDidFinishDownloadItem(MainStore store, StoreItem item) {}
    @Override public void storeDidFailToDownloadItemWithError(MainStore store, StoreItem item, int errorCode) {}
    @Override public void storeWillStartDownloadItem(MainStore store, StoreItem item, long totalSize) {}
    @Override public void storeDidReceivePortionOfItem(MainStore store, StoreItem item, long length) {}

    @Override public void storeDidFinishDownloadFile(MainStore store, StoreFile file, String fileName) {}
    @Override public void storeDidFailToDownloadFileWithError(MainStore store, StoreFile file, int errorCode) {}
    @Override public void storeWillStartDownloadFile(MainStore store, StoreFile file, long totalSize) {}
    @Override public void storeDidReceivePortionOfFile(MainStore store, StoreFile file, long length) {}

    /**
     * The query callbacks come in will, did-receive and did-fail groups per object kind, and this
     * class leaves all of them empty.
     */
    @Override public void storeWillQueryAppForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveAppForIdentifier(MainStore store, StoreApp app, String identifier) {}
    @Override public void storeDidFailToReceiveAppForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeWillQueryAppListForIdentifiers(MainStore store, ArrayList<String> identifiers) {}
    @Override public void storeDidReceiveAppListForIdentifiers(MainStore store, ArrayList<StoreApp> apps, ArrayList<String> identifiers) {}
    @Override public void storeDidFailToReceiveAppListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode) {}

    @Override public void storeWillQueryAdForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveAdForIdentifier(MainStore store, StoreAd ad, String identifier) {}
    @Override public void storeDidFailToReceiveAdForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeDidReceiveRewardForAd(MainStore store, StoreAd ad, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToReceiveRewardForAdWithError(MainStore store, StoreAd ad, int errorCode) {}

    @Override public void storeWillQueryEventForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveEventForIdentifier(MainStore store, StoreEvent event, String identifier) {}
    @Override public void storeDidFailToReceiveEventForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeDidSubmitEvent(MainStore store, StoreEvent event, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToSubmitEvent(MainStore store, StoreEvent event, int errorCode) {}

    @Override public void storeWillQueryMembershipForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveMembershipForIdentifier(MainStore store, StoreMembership membership, String identifier) {}
    @Override public void storeDidFailToReceiveMembershipForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeWillQueryMembershipListForIdentifiers(MainStore store, ArrayList<String> identifiers) {}
    @Override public void storeDidReceiveMembershipListForIdentifiers(MainStore store, ArrayList<StoreMembership> membershipList, ArrayList<String> identifiers) {}
    @Override public void storeDidFailToReceiveMembershipListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode) {}

    @Override public void storeWillQueryItemForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveItemForIdentifier(MainStore store, StoreItem item, String identifier) {}
    @Override public void storeDidFailToReceiveItemForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeWillQueryItemListForIdentifiers(MainStore store, ArrayList<String> identifiers) {}
    @Override public void storeDidReceiveItemListForIdentifiers(MainStore store, ArrayList<StoreItem> itemList, ArrayList<String> identifiers) {}
    @Override public void storeDidFailToReceiveItemListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode) {}
    @Override public void storeWillQueryItemListForProductIdentifier(MainStore store, String productIdentifier) {}
    @Override public void storeDidReceiveItemListForProductIdentifier(MainStore store, ArrayList<StoreItem> itemList, String productIdentifier) {}
    @Override public void storeDidFailToReceiveItemListForProductIdentifierWithError(MainStore store, String productIdentifier, int errorCode) {}

    @Override public void storeWillQueryNotificationForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveNotificationForIdentifier(MainStore store, StoreNotification notification, String identifier) {}
    @Override public void storeDidFailToReceiveNotificationForIdentifierWithError(MainStore store, String identifier, int errorCode) {}

    @Override public void storeWillQueryPointsForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceivePointsForIdentifier(MainStore store, StorePoints points, String identifier) {}
    @Override public void storeDidFailToReceivePointsForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeWillQueryPointsListForIdentifiers(MainStore store, ArrayList<String> identifiers) {}
    @Override public void storeDidReceivePointsListForIdentifiers(MainStore store, ArrayList<StorePoints> pointsList, ArrayList<String> identifiers) {}
    @Override public void storeDidFailToReceivePointsListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode) {}

    @Override public void storeWillQueryProductForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveProductForIdentifier(MainStore store, StoreProduct product, String identifier) {}
    @Override public void storeDidFailToReceiveProductForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeWillQueryProductListForIdentifiers(MainStore store, ArrayList<String> identifiers) {}
    @Override public void storeDidReceiveProductListForIdentifiers(MainStore store, ArrayList<StoreProduct> productList, ArrayList<String> identifiers) {}
    @Override public void storeDidFailToReceiveProductListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode) {}

    @Override public void storeWillQuerySeriesForIdentifier(MainStore store, String identifier) {}
    @Override public void storeDidReceiveSeriesForIdentifier(MainStore store, StoreSeries series, String identifier) {}
    @Override public void storeDidFailToReceiveSeriesForIdentifierWithError(MainStore store, String identifier, int errorCode) {}
    @Override public void storeWillQuerySeriesListForIdentifiers(MainStore store, ArrayList<String> identifiers) {}
    @Override public void storeDidReceiveSeriesListForIdentifiers(MainStore store, ArrayList<StoreSeries> seriesList, ArrayList<String> identifiers) {}
    @Override public void storeDidFailToReceiveSeriesListForIdentifiersWithError(MainStore store, ArrayList<String> identifiers, int errorCode) {}

    /**
     * Device-token registration results are not handled here, though registerDeviceToken in this
     * class starts that registration.
     */
    @Override public void storeDidRegisterDeviceToken(MainStore store, String token) {}
    @Override public void storeDidFailToRegisterDeviceTokenWithError(MainStore store, String token, int errorCode) {}
    @Override public void storeDidUnregisterDeviceToken(MainStore store, String token) {}
    @Override public void storeDidFailToUnregisterDeviceTokenWithError(MainStore store, String token, int errorCode) {}

    /**
     * The server date and the URL submission results are likewise ignored.
     */
    @Override public void storeDidReceiveCurrentDate(MainStore store, Date date) {}
    @Override public void storeDidFailToReceiveCurrentDateWithError(MainStore store, int errorCode) {}

    @Override public void storeDidSubmitDataToURL(MainStore store, HashMap<String, Object> info, Uri uri, HashMap<String, Object> responseDict) {}
    @Override public void storeDidFailToSubmitDataToURL(MainStore store, HashMap<String, Object> info, Uri uri, int errorCode) {}

    @Override public void storeDidInquireMemberships(MainStore store, ArrayList<MembershipInvoice> membershipInvoices) {}
    @Override public void storeDidFailToInquireMembershipsWithError(MainStore store, int errorCode) {}
    @Override public void storeDidInquireMembershipForIdentifier(MainStore store, String membershipIdentifier, MembershipInvoice membershipInvoice) {}
    @Override public void storeDidFailToInquireMembershipForIdentifierWithError(MainStore store, String membershipIdentifier, int errorCode) {}

    @Override public void storeDidInquirePoints(MainStore store, ArrayList<PointsInvoice> pointsInvoices) {}
    @Override public void storeDidFailToInquirePointsWithError(MainStore store, int errorCode) {}
    @Override public void storeDidInquirePointsForIdentifier(MainStore store, String productIdentifier, PointsInvoice pointsInvoice) {}
    @Override public void storeDidFailToInquirePointsForIdentifierWithError(MainStore store, String productIdentifier, int errorCode) {}

    @Override public void storeDidRestoreProducts(MainStore store, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToRestoreProductsWithError(MainStore store, int errorCode) {}

    /**
     * Purchase, coupon, points and restore outcomes all have empty bodies, so this base class
     * makes no decision about them.
     */
    @Override public void storeDidPurchaseProduct(MainStore store, StoreProduct product, StorePoints originalPoints, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToPurchaseProductWithError(MainStore store, StoreProduct product, StorePoints originalPoints, int errorCode) {}
    @Override public void storeDidPurchaseProductList(MainStore store, ArrayList<StoreProduct> productList, StorePoints originalPoints, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToPurchaseProductListWithError(MainStore store, ArrayList<StoreProduct> productList, StorePoints originalPoints, int errorCode) {}

    @Override public void storeDidExchangeCoupon(MainStore store, StoreCoupon coupon, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToExchangeCouponWithError(MainStore store, StoreCoupon coupon, int errorCode) {}
    @Override public void storeDidRegisterCoupon(MainStore store, StoreCoupon coupon, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToRegisterCouponWithError(MainStore store, StoreCoupon coupon, int errorCode) {}

    @Override public void storeDidConsumePoints(MainStore store, StorePoints points, PointsInvoice pointsInvoice) {}
    @Override public void storeDidFailToConsumePointsWithError(MainStore store, StorePoints points, int errorCode) {}

    @Override public void storeDidCompleteProcessingPurchases(MainStore store, ArrayList<PaymentInvoice> invoices) {}
    @Override public void storeDidFailToCompleteProcessingPurchasesWithError(MainStore store, int errorCode) {}

    @Override
    public void didReceiveNotification(HashMap<String, Object> message, String appIdentifier) {
        // A notification can arrive when there is no main activity, so it is skipped rather than
        // dereferencing null.
        if (getMainController() != null) {
            getMainController().didReceiveNotification(message, appIdentifier);
        }
    }

    @Override
    protected boolean shouldIgnoreNotificationForForeground(HashMap<String, Object> message) {

        // A message flagged "ignore-when-foreground" is dropped while in the foreground. A missing
        // key defaults to false and leaves the decision to the superclass.
        if (NSDictionary.getBoolForKey(message, "ignore-when-foreground", false)) {
            return true;
        }
        else {
            return super.shouldIgnoreNotificationForForeground(message);
        }
    }

    @Override
    public void didReceiveEventAction(String name, Uri uri) {
        // The same null guard as for notifications, for event actions.
        if (getMainController() != null) {
            getMainController().didReceiveEventAction(name, uri);
        }
    }

    protected Class<?> getClassForWebController() {
        // The web controller class is resolved by name at runtime under the app's own package, in
        // its "webview" subpackage.
        return getClassForName("webview", "WebViewController");
    }

    protected Class<?> getClassForName(String subPackage, String className) {
        // Package, subpackage and class name are combined by BaseKit.getClassFromString; the app's
        // package name comes from BaseKit rather than being fixed here.
        return BaseKit.getClassFromString(BaseKit.getPackageName(), subPackage, className);
    }

    protected void didEnterForeground() {
        // Unlike the notification handlers, this and didEnterBackground do not check for a missing
        // controller.
        getMainController().didEnterForeground();
    }

    protected void didEnterBackground() {
        getMainController().didEnterBackground();
    }

    protected void didInstallAppWithReferrer(String referrer) {
        // Invoked from the install-referrer callback started on first launch, possibly after
        // launch has finished.
        getMainController().didInstallAppWithReferrer(referrer);
    }

    protected void registerDeviceToken(String token) {

        // This can run before applicationWillFinishLaunching; the store fetched here is then
        // reused there, where observer registration still happens.
        if (mMainStore == null) {
            mMainStore = MainStore.getMainStore();
        }

        mMainStore.registerDeviceToken(token);

    }

    protected void requestToPostURLForDataDict(HashMap<String, Object> info) {
        // The key is read again here as a URL, so a string that does not yield a URL sends
        // nothing.
        final Uri postURL = NSDictionary.getURLForKey(info, "post-url");
        if (postURL != null) {
            final NSURLRequest request = NSURLRequest.getRequestWithURL(postURL);
            // The request runs on a background thread, so applicationOpenURL returns without
            // waiting for it.
            BaseKit.performBlockInBackground(new Runnable() {
                @Override
                public void run() {
                    // The connection has a null delegate, so the response and any error go unread
                    // and the post is fire-and-forget.
                    NSURLConnection connection = new NSURLConnection(request, null, false);
                    // The connection is scheduled on the background thread's own run loop, and
                    // NSRunLoop.run() then drives that loop on the same thread.
                    connection.scheduleInRunLoop(NSRunLoop.getCurrentRunLoop());
                    connection.start();
                    NSRunLoop.run();
                }
            });
        }
    }

    protected void startConsole() {
        // Reached only through the handler scheduled at launch on emulators or debuggable builds.
        // Each call hands the shared console a new BookAppConsoleShell along with 8888.
        MainConsole.getMainConsole().startWithShell(new BookAppConsoleShell(), 8888);
    }

    protected void stopConsole() {
        // Called from applicationWillTerminate under the same guard that started the console.
        MainConsole.getMainConsole().stop();
    }

    protected void writeMessageToConsole(String message) {
        // The output path for writeLogMessage, which already adds the "DEBUG: " prefix to each
        // line.
        MainConsole.getMainConsole().writeMessage(message);
    }

}
