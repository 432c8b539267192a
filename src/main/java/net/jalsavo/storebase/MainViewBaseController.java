package net.jalsavo.storebase;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.PapyrusAppDelegate;
import net.jalsavo.papyrus.PapyrusCatalog;
import net.jalsavo.papyrus.PapyrusDataActionParams;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.app.PackageStorage;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.BKViewController;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.basekit.UIView;
import net.jalsavo.papyrus.basekit.UIViewController;
import net.jalsavo.papyrus.store.MainStore;
import net.jalsavo.papyrus.store.StoreCatalog;
import net.jalsavo.papyrus.store.StoreCoupon;
import net.jalsavo.papyrus.store.StoreEvent;

/**
 * A screen showing a catalog in its MainAppCatalogView (layout "mainview_controller"): the main
 * controller shows "MainApp", an app controller the catalog of its identifier. It hands the app's
 * events to the catalog view's actions and scripts, handles the actions the catalog view leaves
 * to it, presents apps over itself and shows store view controllers (the adult view, web pages)
 * inside itself.
 */
public class MainViewBaseController extends BKViewController implements StoreBaseView.Delegate, PackageStorage.Observer {
    protected String mIdentifier;
    protected MainAppCatalogView mCatalogView;
    private final MainStore mMainStore = MainStore.getMainStore();
    private final PackageStorage mPackageStorage = PackageStorage.getMainStorage();
    private ArrayList<RunBlock> mInitialHandlers = new ArrayList<>();
    private final HashMap<String, String> mTypesForOpenedApps = new HashMap<>();
    private final ArrayList<StoreViewBaseController> mStoreViewControllers = new ArrayList<>();
    private AlertDialog mFreezingDialog;

    @Override
    protected String getXmlName() {
        return "mainview_controller";
    }

    /**
     * The catalog is shown as soon as the view is loaded (for the main controller, while the app
     * finishes launching); its launch action and script run, then the initial handlers.
     */
    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();
        mCatalogView = (MainAppCatalogView)getView().findViewById(R.id.catalog_view);
        mCatalogView.setDelegate(this);
        mCatalogView.loadCatalog(getCatalog(), null);
        mPackageStorage.addObserver(this);
        mCatalogView.didFinishLaunching();

        ArrayList<RunBlock> handlers = mInitialHandlers;
        mInitialHandlers = null;
        for (RunBlock handler : handlers) {
            handler.run(mCatalogView);
        }
    }

    @Override
    protected void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);
        mCatalogView.didAppear();
        BKAppDelegate.getSharedDelegate().trackScreenForName(mCatalogView.getCatalog().getIdentifier());
    }

    /**
     * Unless the screen closes, the view scheduled to play in the background keeps its media, and
     * the app tells it to play once it is in the background.
     */
    @Override
    protected void viewDidDisappear(boolean animated) {
        super.viewDidDisappear(animated);
        mCatalogView.didDisappearKeepingObjectView(isFinishing() ? null : ((PapyrusAppDelegate)BKAppDelegate.getSharedDelegate()).getPlayerForBackground());
    }

    /**
     * Back goes to the store view controller shown last (dismissing it when it does not use it),
     * then to the catalog view.
     */
    @Override
    protected boolean handleBackPressed(boolean released) {
        if (!mStoreViewControllers.isEmpty()) {
            StoreViewBaseController controller = mStoreViewControllers.get(mStoreViewControllers.size() - 1);
            if (!controller.handleBackPressed()) {
                dismissStoreViewController(controller);
            }
            return true;
        }
        return mCatalogView.handleBackPressed(released);
    }

    @Override
    public void release() {
        super.release();
        for (StoreViewBaseController controller : new ArrayList<>(mStoreViewControllers)) {
            dismissStoreViewController(controller);
        }
        unfreeze();
        mPackageStorage.removeObserver(this);
        // A controller that finished before its first layout never loaded its catalog view.
        if (mCatalogView != null) {
            mCatalogView.release();
        }
        PackageStorage.releaseMainStorage(mPackageStorage);
        MainStore.releaseMainStore(mMainStore);
    }

    //----------------------------------------------------------------------------------------------
    // Identity and catalog

    public String getIdentifier() {
        return mIdentifier;
    }

    /**
     * The app this controller shows (null for the main app); it shows from the next reset. Catalogs
     * keep their files under their own paths (PapyrusCatalog), so the storage path is not needed.
     */
    public void setIdentifier(String identifier, String storagePath) {
        mIdentifier = identifier;
    }

    public MainStore getMainStore() {
        return mMainStore;
    }

    public PackageStorage getPackageStorage() {
        return mPackageStorage;
    }

    protected StoreCatalog getCatalog() {
        return mMainStore.getCatalogForIdentifier(PapyrusCatalog.getIdentifierForAppID(mIdentifier, "MainApp"));
    }

    /**
     * Shows the catalog of the current identifier anew and runs its launch action and script.
     */
    public void resetMainApp() {
        mCatalogView.loadCatalog(getCatalog(), null);
        mCatalogView.didFinishLaunching();
    }

    public void reloadCatalogResources() {
        mCatalogView.getCatalog().reloadResources();
    }

    public void reloadCatalogView() {
        mCatalogView.reloadCatalog();
    }

    public void updateCatalogView() {
        mCatalogView.updateStatus();
    }

    /**
     * The block gets the catalog view once the catalog is shown (at once when it already is).
     */
    public void scheduleInitialHandler(RunBlock handler) {
        if (mInitialHandlers != null) {
            mInitialHandlers.add(handler);
        } else {
            handler.run(mCatalogView);
        }
    }

    //----------------------------------------------------------------------------------------------
    // The app's events, handed to the catalog's actions and scripts

    public void didEnterForeground() {
        mCatalogView.didEnterForeground();
    }

    public void didEnterBackground() {
        mCatalogView.didEnterBackground();
    }

    /**
     * A notification that arrives with the launch waits until the catalog is shown.
     */
    public void didReceiveNotification(final HashMap<String, Object> userInfo, String message) {
        scheduleInitialHandler(new RunBlock() {
            @Override
            public void run(Object catalogView) {
                mCatalogView.performScriptWhenNotifyWithParams(userInfo);
            }
        });
    }

    /**
     * The token may come from the messaging service's thread; the script runs on the main thread.
     */
    public void didRegisterNotificationsDeviceToken(final String token) {
        BaseKit.performBlockOnMainThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", token);
                mCatalogView.performScriptWhenRegisterNotificationsWithParams(params);
            }
        });
    }

    public void didInstallAppWithReferrer(String referrer) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("referrer", referrer);
        mCatalogView.performScriptWhenInstallWithParams(params);
    }

    /**
     * The link's script gets the query's parameters and the whole link as "url".
     */
    public boolean handleOpenURL(Uri uri) {
        mCatalogView.performScriptWhenLinkWithParams(getParamsForURL(uri));
        return true;
    }

    public void didReceiveEventAction(String name, Uri uri) {
        mCatalogView.performScriptWhenReceiveForEventAction(name, (uri != null) ? getParamsForURL(uri) : new HashMap<String, Object>());
    }

    private static HashMap<String, Object> getParamsForURL(Uri uri) {
        HashMap<String, Object> params = NSURL.parseParams(NSURL.getQuery(uri));
        params.put("url", NSURL.getAbsoluteString(uri));
        return params;
    }

    /**
     * Fires the dict's "action" (at its "target", if any) with the dict as its params.
     */
    public void performActionForDataDict(HashMap<String, Object> dict) {
        String action = NSDictionary.getStringForKey(dict, "action");
        mCatalogView.didFireAction(action, NSDictionary.<String>getStringForKey(dict, "target"), new PapyrusDataActionParams(dict));
    }

    public void performScriptForDataDict(HashMap<String, Object> dict) {
        mCatalogView.performScript(NSDictionary.<String>getStringForKey(dict, "script"), dict, false);
    }

    public void scheduleActionForDataDictWithAppIdentifier(final HashMap<String, Object> dict, String appIdentifier) {
        performInAppForIdentifier(appIdentifier, new RunBlock() {
            @Override
            public void run(Object controller) {
                ((MainViewBaseController)controller).performActionForDataDict(dict);
            }
        });
    }

    public void scheduleScriptForDataDictWithAppIdentifier(final HashMap<String, Object> dict, String appIdentifier) {
        performInAppForIdentifier(appIdentifier, new RunBlock() {
            @Override
            public void run(Object controller) {
                ((MainViewBaseController)controller).performScriptForDataDict(dict);
            }
        });
    }

    /**
     * The block gets the app's controller: the topmost one when it already shows the app, else the
     * one presented for it.
     */
    private void performInAppForIdentifier(String appIdentifier, final RunBlock block) {
        final UIViewController topmostController = UIViewController.getTopmostViewController();
        if (topmostController instanceof MainViewBaseController
                && appIdentifier.equals(((MainViewBaseController)topmostController).getIdentifier())) {
            block.run(topmostController);
        } else {
            presentAppControllerOfClass(getClassForAppController(), appIdentifier, "app", new Runnable() {
                @Override
                public void run() {
                    block.run(topmostController.getPresentedViewController());
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------
    // Actions the catalog view leaves to its controller

    /**
     * "subview" switches the catalog's subview; "open-app" opens the app "id"; "open-adult" shows
     * the adult verification view inside this controller.
     */
    @Override
    public void storeViewDidFireAction(StoreBaseView storeView, String action, PapyrusActionParams params) {
        BKAppDelegate.getSharedDelegate().sendEventLogForCategory("action", action, mCatalogView.getCatalog().getIdentifier(), null);
        if (action.equals("subview")) {
            mCatalogView.didSwitchSubView(params.valueForProperty("subview"));
        } else if (action.equals("open-app")) {
            openAppForIdentifier(params.valueForProperty("id"));
        } else if (action.equals("open-adult")) {
            presentStoreViewController(new AdultViewBaseController(this));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Apps over this controller

    public void openAppForIdentifier(String appIdentifier) {
        presentAppViewController(mMainStore.getCatalogForIdentifier(PapyrusCatalog.getIdentifierForAppID(appIdentifier, "MainApp")));
    }

    public void presentAppViewController(StoreCatalog catalog) {
        presentAppControllerOfClass(getClassForAppController(), catalog.getIdentifier(), "app", null);
    }

    /**
     * Presents the controller of the class (an AppViewBaseController) over the topmost one, for
     * the catalog of the identifier. The main catalog's open script runs for the type ("app",
     * "book", ...) with the identifier as "id", as its close script will.
     */
    protected void presentAppControllerOfClass(Class<?> controllerClass, String identifier, String type, Runnable completion) {
        AppViewBaseController.setInitialParams(identifier, null);
        UIViewController.getTopmostViewController().presentViewController(new Intent(this, controllerClass), true, completion);
        getDelegate().getMainController().didOpenAppForIdentifier(identifier, type);
    }

    private void didOpenAppForIdentifier(String identifier, String type) {
        mTypesForOpenedApps.put(identifier, type);
        mCatalogView.performScriptWhenOpenForType(type, getParamsForIdentifier(identifier));
    }

    /**
     * Runs the catalog's close script for the type the app was opened as.
     */
    public void didCloseAppForIdentifier(String identifier) {
        mCatalogView.performScriptWhenCloseForType(mTypesForOpenedApps.remove(identifier), getParamsForIdentifier(identifier));
    }

    private static HashMap<String, Object> getParamsForIdentifier(String identifier) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", identifier);
        return params;
    }

    private Class<?> getClassForAppController() {
        return getDelegate().getClassForName("appview", "AppViewController");
    }

    private static BookAppBaseDelegate getDelegate() {
        return (BookAppBaseDelegate)BKAppDelegate.getSharedDelegate();
    }

    //----------------------------------------------------------------------------------------------
    // Store view controllers inside this controller

    /**
     * Shows the controller's view over this controller's content until it is dismissed.
     */
    public void presentStoreViewController(final StoreViewBaseController controller) {
        UIView view = controller.getView();
        view.setFrame(getView().getBounds());
        // flexible width and height
        view.setAutoresizingMask(18);
        getView().addView(view);
        mStoreViewControllers.add(controller);
        runOnGlobalLayout(new RunBlock() {
            @Override
            public void run(Object result) {
                controller.onInitialLayout();
            }
        });
    }

    public void dismissStoreViewController(StoreViewBaseController controller) {
        mStoreViewControllers.remove(controller);
        controller.getView().removeFromSuperview();
        controller.release();
    }

    //----------------------------------------------------------------------------------------------
    // Packages: installing and uninstalling run the catalog's scripts for the package's type

    @Override
    public void packageStorageDidInstallPackage(PackageStorage storage, PapyrusPackage pkg) {
        mCatalogView.performScriptWhenInstallForType(pkg.getType(), getParamsForPackage(pkg));
    }

    @Override
    public void packageStorageDidUninstallPackage(PackageStorage storage, PapyrusPackage pkg) {
        mCatalogView.performScriptWhenUninstallForType(pkg.getType(), getParamsForPackage(pkg));
    }

    private static HashMap<String, Object> getParamsForPackage(PapyrusPackage pkg) {
        HashMap<String, Object> params = new HashMap<>(NSDictionary.safeDictionary(pkg.getDataDict()));
        params.put("id", pkg.getIdentifier());
        return params;
    }

    //----------------------------------------------------------------------------------------------
    // Events, coupons and blocking messages

    public void promptEvent(StoreEvent event) {
        BKAppDelegate.getSharedDelegate().promptMessageWithNumber(0, event.getTitle(), event.getMessage(), null, getString(R.string.label_ok));
    }

    /**
     * Registers the coupon with the store and tells the user the answer.
     */
    public void registerCoupon(StoreCoupon coupon) {
        mMainStore.registerCoupon(coupon, new RunBlock() {
            @Override
            public void run(Object result) {
                final int errorCode = (Integer)result;
                BaseKit.performBlockOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode == 0) {
                            BKAppDelegate.getSharedDelegate().alertMessage(getString(R.string.coupon_registered));
                        } else {
                            BKAppDelegate.getSharedDelegate().alertMessageWithError(getString(R.string.coupon_not_registered), errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the message over the topmost controller, with no way to close it, until unfreeze.
     */
    public void freezeWithMessage(String message) {
        freezeWithMessage(message, false);
    }

    public void freezeWithProgressMessage(String message) {
        freezeWithMessage(message, true);
    }

    private void freezeWithMessage(String message, boolean showsProgress) {
        unfreeze();
        UIViewController controller = UIViewController.getTopmostViewController();
        AlertDialog.Builder builder = new AlertDialog.Builder(controller);
        builder.setMessage(NSString.getStringByUnescapingNewline(message));
        builder.setCancelable(false);
        if (showsProgress) {
            builder.setView(new ProgressBar(controller));
        }
        mFreezingDialog = builder.show();
    }

    public void unfreeze() {
        if (mFreezingDialog != null) {
            mFreezingDialog.dismiss();
            mFreezingDialog = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Screenshots

    /**
     * The handler gets a picture of the page's object marked "screenshot", or of the whole view;
     * null while the view has no size.
     */
    public void captureScreenshotWithHandler(RunBlock handler) {
        View view = mCatalogView.getObjectViewForScreenshot();
        if (view == null) {
            view = getView();
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            handler.run(null);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.run(new UIImage(bitmap));
    }
}
