package net.jalsavo.storebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import org.mozilla.javascript.Function;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.PapyrusAppDelegate;
import net.jalsavo.papyrus.PapyrusDataActionParams;
import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.PapyrusObjectView;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.PapyrusPage;
import net.jalsavo.papyrus.PapyrusResourceLoader;
import net.jalsavo.papyrus.PapyrusSbmlScrollView;
import net.jalsavo.papyrus.PapyrusSbmlView;
import net.jalsavo.papyrus.PapyrusTabBarView;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.BKScriptContext;
import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.JSFunction;
import net.jalsavo.papyrus.basekit.JSObject;
import net.jalsavo.papyrus.basekit.JSVirtualMachine;
import net.jalsavo.papyrus.basekit.NSArray;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSOperationQueue;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.store.DisplayUnit;
import net.jalsavo.papyrus.store.StoreCatalog;

/**
 * Shows one page of a catalog (the file "<name>.sbml" in its resource path) in mSbmlView, and is
 * the delegate of that page view and of its object views: it makes the object views (owned by
 * this view), loads their sections from the page, fires their actions and runs their scripts.
 *
 * Actions: one with a "target" goes to the object view of that id (a cell's "load", "show",
 * ...); else this view handles "load" (the page "page"), "popup" (the page "page" over this one),
 * "share" ("text" and "url") and "open-url" ("url"), and hands any other ("subview",
 * "open-app", ...) to its delegate.
 *
 * Scripts: a script property names a function (dotted names walk objects) of the catalog's
 * "main.js", which is called with the params. The script context has "view" (this view's
 * Bridge) and, when usesModuleLoader, "require(name)" for the modules "<name>.js" beside the
 * calling script.
 */
public class StoreBaseView extends BKView implements PapyrusSbmlView.Delegate, PapyrusObjectView.Delegate, CellObjectView.DataSource {

    /**
     * Gets the actions the view does not handle itself.
     */
    public interface Delegate {
        void storeViewDidFireAction(StoreBaseView storeView, String action, PapyrusActionParams params);
    }

    /**
     * What scripts can do with a store view (see Bridge).
     */
    public interface BridgeExport {
        /** The bridge that the object under the key gives for the identifier ("" for its own). */
        Object view(String key, String identifier);
        /** The object's data under the key; with data, sets it instead. */
        Object data(String identifier, String key, Object data);
        void action(String action, Object params);
    }

    /**
     * A store view seen from script; a null view does nothing and answers null.
     */
    public static class Bridge extends JSObject implements BridgeExport {
        private final BKScriptContext mScriptContext;
        private final StoreBaseView mView;

        public Bridge(BKScriptContext context, StoreBaseView view) {
            super(context, BridgeExport.class);
            mScriptContext = context;
            mView = view;
        }

        private StoreObjectView getStoreObjectView(String identifier) {
            PapyrusObjectView objectView = (mView != null) ? mView.getObjectViewForIdentifier(identifier) : null;
            return (objectView instanceof StoreObjectView) ? (StoreObjectView)objectView : null;
        }

        @Override
        public Object view(String key, String identifier) {
            StoreObjectView objectView = getStoreObjectView(key);
            return (objectView != null) ? objectView.scriptViewForKey(mScriptContext, identifier, key) : null;
        }

        @Override
        public Object data(String identifier, String key, Object data) {
            StoreObjectView objectView = getStoreObjectView(identifier);
            return (objectView != null) ? objectView.scriptDataForKey(mScriptContext, key, data) : null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void action(String action, Object params) {
            if (mView != null) {
                HashMap<String, Object> dict = NSDictionary.safeDictionary((HashMap<String, Object>)params);
                mView.didFireAction(action, NSDictionary.getStringForKey(dict, "target"), new PapyrusDataActionParams(dict));
            }
        }
    }

    private static JSVirtualMachine sVirtualMachine;

    protected StoreCatalog mCatalog;
    protected PapyrusResourceLoader mResourceLoader;
    protected PapyrusPage mPage;
    protected PapyrusSbmlView mSbmlView;
    protected BKScriptContext mScriptContext;
    private Delegate mDelegate;
    private boolean mAppeared;
    private StoreBaseView mPopupView;
    private PapyrusObjectView mMaximizedView;
    private Rect mFrameBeforeMaximizing;

    public StoreBaseView(Context context) {
        super(context);
    }

    public StoreBaseView(Context context, Rect frame) {
        super(context, frame);
    }

    public StoreBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initSubviews() {
        super.initSubviews();
        mSbmlView = new PapyrusSbmlScrollView(getContext(), getBounds());
        // flexible width and height
        mSbmlView.setAutoresizingMask(18);
        mSbmlView.setDelegate(this);
        addView(mSbmlView);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * The catalog whose pages, images and scripts this view shows; scripts start again.
     */
    public void setCatalog(StoreCatalog catalog) {
        mCatalog = catalog;
        mResourceLoader = new PapyrusResourceLoader(catalog.getCatalog().getResourcePath(), catalog.getDataPath());
        releaseScriptContext();
    }

    public StoreCatalog getCatalog() {
        return mCatalog;
    }

    /**
     * Shows the page "<name>.sbml" of the catalog (an empty page when there is no such file).
     */
    public void loadPageWithName(String name) {
        mPage = new PapyrusPage(getPageResourceLoader(), mResourceLoader.getResourcePathWithName(name, "sbml"));
        mSbmlView.loadSection(mPage, null);
    }

    /**
     * The loader the page's text and images come through.
     */
    protected PapyrusResourceLoader getPageResourceLoader() {
        return mResourceLoader;
    }

    /**
     * A cell showing the display unit on the named page (see StoreViewCell.loadDisplayUnit). Its
     * actions that it does not handle come to this view.
     */
    public StoreViewCell getCellForDisplayUnit(DisplayUnit displayUnit, StoreCatalog catalog, String pageName, Rect frame) {
        StoreViewCell cell = new StoreViewCell(getContext(), frame);
        cell.setDelegate(new Delegate() {
            @Override
            public void storeViewDidFireAction(StoreBaseView storeView, String action, PapyrusActionParams params) {
                objectViewDidFireAction(null, action, params);
            }
        });
        if (catalog != null) {
            cell.setCatalog(catalog);
            cell.loadDisplayUnit(displayUnit, pageName);
        }
        return cell;
    }

    @Override
    public StoreViewCell cellViewGetCellForDisplayUnit(CellObjectView view, DisplayUnit unit) {
        StoreViewCell cell = getCellForDisplayUnit(unit, view.getCatalog(), view.getAlternateName(), view.getBounds());
        cell.setAutoresizingMask(18);
        return cell;
    }

    //----------------------------------------------------------------------------------------------
    // Lifecycle: the page's objects are active while this view appears.

    public void didAppear() {
        mAppeared = true;
        mSbmlView.activateObjects();
    }

    public void didDisappear() {
        didDisappearKeepingObjectView(null);
    }

    /**
     * As didDisappear, but the object view given (the one playing on in the background) stays
     * active.
     */
    public void didDisappearKeepingObjectView(PapyrusObjectView keptView) {
        mAppeared = false;
        mSbmlView.deactivateObjectsExcept(keptView);
    }

    public void didSuspend() {
        mSbmlView.suspendObjects();
    }

    public void didResume() {
        mSbmlView.resumeObjects();
    }

    public void discardCaches() {
        mSbmlView.discardCaches();
    }

    public void updateStatus() {
        mSbmlView.updateObjects();
    }

    public void applyKeyboardHeight(float keyboardHeight) {
        mSbmlView.applyKeyboardHeight(keyboardHeight);
    }

    public void resignKeyboardHeight() {
        mSbmlView.resignKeyboardHeight();
    }

    //----------------------------------------------------------------------------------------------
    // Look-ups: the page's objects first, then the views inside them (cells).

    protected ArrayList<StoreObjectView> getStoreObjectViews() {
        ArrayList<StoreObjectView> objectViews = new ArrayList<StoreObjectView>();
        for (PapyrusObjectView objectView : mSbmlView.getObjectViews()) {
            if (objectView instanceof StoreObjectView) {
                objectViews.add((StoreObjectView)objectView);
            }
        }
        return objectViews;
    }

    public HashMap<String, Object> getFormDataForIdentifier(String identifier) {
        HashMap<String, Object> formData = mSbmlView.getFormDataForIdentifier(identifier);
        for (StoreObjectView objectView : getStoreObjectViews()) {
            formData.putAll(NSDictionary.safeDictionary(objectView.getFormDataForIdentifier(identifier)));
        }
        return formData;
    }

    public boolean validateFormDataForIdentifier(String identifier) {
        if (!mSbmlView.validateFormDataForIdentifier(identifier)) {
            return false;
        }
        for (StoreObjectView objectView : getStoreObjectViews()) {
            if (!objectView.validateFormDataForIdentifier(identifier)) {
                return false;
            }
        }
        return true;
    }

    public PapyrusObjectView getObjectViewForIdentifier(String identifier) {
        PapyrusObjectView result = mSbmlView.getObjectViewForIdentifier(identifier);
        for (StoreObjectView objectView : getStoreObjectViews()) {
            if (result != null) {
                break;
            }
            result = objectView.getObjectViewForIdentifier(identifier);
        }
        return result;
    }

    public ArrayList<PapyrusObjectView> getObjectViewsForGroup(String group) {
        ArrayList<PapyrusObjectView> result = new ArrayList<PapyrusObjectView>();
        for (PapyrusObjectView objectView : mSbmlView.getObjectViews()) {
            if (group.equals(objectView.valueForProperty("group"))) {
                result.add(objectView);
            }
        }
        for (StoreObjectView objectView : getStoreObjectViews()) {
            result.addAll(objectView.getObjectViewsForGroup(group));
        }
        return result;
    }

    public ArrayList<PapyrusObjectView> getObjectViewsForOwner(String owner) {
        ArrayList<PapyrusObjectView> result = mSbmlView.getObjectViewsForOwner(owner);
        for (StoreObjectView objectView : getStoreObjectViews()) {
            result.addAll(objectView.getObjectViewsForOwner(owner));
        }
        return result;
    }

    public StoreBaseView getStoreViewForIdentifier(String identifier) {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            StoreBaseView result = objectView.getStoreViewForIdentifier(identifier);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * The store view whose page holds the object view.
     */
    public StoreBaseView getHostViewForObjectView(StoreObjectView objectView) {
        if (mSbmlView.getObjectViews().contains(objectView)) {
            return this;
        }
        for (StoreObjectView storeObjectView : getStoreObjectViews()) {
            StoreBaseView result = storeObjectView.getHostViewForObjectView(objectView);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * The object view marked "screenshot", whose picture stands for the page.
     */
    public PapyrusObjectView getObjectViewForScreenshot() {
        for (PapyrusObjectView objectView : mSbmlView.getObjectViews()) {
            if (objectView.boolValueForProperty("screenshot", false)) {
                return objectView;
            }
        }
        for (StoreObjectView objectView : getStoreObjectViews()) {
            PapyrusObjectView result = objectView.getObjectViewForScreenshot();
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // Store updates and keys, handed to the page's store objects.

    public boolean needsInquiringPoints() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            if (objectView.needsInquiringPoints()) {
                return true;
            }
        }
        return false;
    }

    public void reloadMyBooksView() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.reloadMyBooksView();
        }
    }

    public void reloadReadingsView() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.reloadReadingsView();
        }
    }

    public void reloadPurchasesView() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.reloadPurchasesView();
        }
    }

    public void reloadPackagesView() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.reloadPackagesView();
        }
    }

    public void updatePackagesViewForPackage(PapyrusPackage pkg) {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.updatePackagesViewForPackage(pkg);
        }
    }

    public void updateExpiryLabels() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.updateExpiryLabels();
        }
    }

    public void updateDateLabels() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.updateDateLabels();
        }
    }

    public void updateMediaViews() {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            objectView.updateMediaViews();
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            if (objectView.handleKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        for (StoreObjectView objectView : getStoreObjectViews()) {
            if (objectView.handleKeyUp(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Back closes the popup first, then goes to the page's objects.
     */
    @Override
    public boolean handleBackPressed(boolean longClick) {
        if (mPopupView != null) {
            dismissPopupView();
            return true;
        }
        for (PapyrusObjectView objectView : mSbmlView.getObjectViews()) {
            if (objectView.handleBackPressed(longClick)) {
                return true;
            }
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------
    // Page view delegate

    @Override
    public PapyrusObjectView sbmlViewCreateViewForObject(PapyrusSbmlView sbmlView, PapyrusObject object, PapyrusObjectHelper helper) {
        return PapyrusObjectView.createViewForObject(getContext(), object, helper, this, this);
    }

    /**
     * A page loaded while this view appears becomes active at once.
     */
    @Override
    public void sbmlViewDidFinishLoading(PapyrusSbmlView sbmlView) {
        if (mAppeared) {
            sbmlView.activateObjects();
        }
    }

    @Override
    public void sbmlViewDidSelectItemForTabBarViewWithIdentifier(PapyrusSbmlView sbmlView, PapyrusTabBarView tabBarView, String identifier) {
    }

    //----------------------------------------------------------------------------------------------
    // Object view delegate

    @Override
    public boolean needsBackgroundLoadingForObjectView(PapyrusObjectView objectView) {
        return objectView.boolValueForProperty("background-loading", false);
    }

    @Override
    public void objectViewLoadSectionForIdentifier(PapyrusObjectView objectView, String identifier, PapyrusSbmlView sbmlView) {
        sbmlView.loadSection(mPage, identifier);
    }

    @Override
    public ArrayList<PapyrusObjectView> objectViewGetObjectViewsForOwner(PapyrusObjectView objectView, String owner) {
        return getObjectViewsForOwner(owner);
    }

    /**
     * Fires the action at its "target"; with "close-popup" the popup closes afterwards.
     */
    @Override
    public void objectViewDidFireAction(PapyrusObjectView objectView, String action, PapyrusActionParams params) {
        didFireAction(action, params.valueForProperty("target"), params);
        if (params.boolValueForProperty("close-popup", false)) {
            dismissPopupView();
        }
    }

    /**
     * With a form named, the script runs with the form's data, and only when the form validates.
     */
    @Override
    public void objectViewDidRequestToPerformScript(PapyrusObjectView objectView, String script, String form) {
        if (form == null || validateFormDataForIdentifier(form)) {
            performScript(script, (form != null) ? getFormDataForIdentifier(form) : null, false);
        }
    }

    /**
     * The object's content (a video going full screen) covers the page until it is restored.
     */
    @Override
    public void objectViewWillMaximizeContent(PapyrusObjectView objectView) {
        mMaximizedView = objectView;
        mFrameBeforeMaximizing = objectView.getFrame();
        objectView.setFrame(new Rect(0, mSbmlView.getScrollY(), getBounds().width, getBounds().height));
        objectView.bringToFront();
    }

    @Override
    public void objectViewDidRestoreContent(PapyrusObjectView objectView) {
        if (objectView == mMaximizedView) {
            objectView.setFrame(mFrameBeforeMaximizing);
            mMaximizedView = null;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Actions

    /**
     * Sends the action to the object view with the target's id, or handles it here when there is
     * no target or no such object on this page.
     */
    public void didFireAction(String action, String target, PapyrusActionParams params) {
        PapyrusObjectView targetView = (target != null) ? getObjectViewForIdentifier(target) : null;
        if (targetView != null) {
            targetView.performAction(action, params);
        } else {
            performAction(action, params);
        }
    }

    public void performAction(String action, PapyrusActionParams params) {
        if (action.equals("load") && params.valueForProperty("page") != null) {
            loadPageWithName(params.valueForProperty("page"));
        } else if (action.equals("popup")) {
            presentPopupViewWithName(params.valueForProperty("page"));
        } else if (action.equals("share")) {
            shareWithParams(params);
        } else if (action.equals("open-url")) {
            Uri url = params.URLForProperty("url");
            if (url != null) {
                ((PapyrusAppDelegate)BKAppDelegate.getSharedDelegate()).openURL(url);
            }
        } else if (mDelegate != null) {
            mDelegate.storeViewDidFireAction(this, action, params);
        }
    }

    /**
     * Shows the page over this one, with its own objects; its other actions come here.
     */
    public void presentPopupViewWithName(String name) {
        dismissPopupView();
        mPopupView = new StoreBaseView(getContext(), getBounds());
        mPopupView.setAutoresizingMask(18);
        mPopupView.setCatalog(mCatalog);
        mPopupView.setDelegate(new Delegate() {
            @Override
            public void storeViewDidFireAction(StoreBaseView storeView, String action, PapyrusActionParams params) {
                objectViewDidFireAction(null, action, params);
            }
        });
        mPopupView.loadPageWithName(name);
        addView(mPopupView);
        mPopupView.didAppear();
    }

    public void dismissPopupView() {
        if (mPopupView != null) {
            StoreBaseView popupView = mPopupView;
            mPopupView = null;
            popupView.didDisappear();
            popupView.removeFromSuperview();
            popupView.release();
        }
    }

    protected void shareWithParams(PapyrusActionParams params) {
        String text = params.valueForProperty("text");
        String url = params.valueForProperty("url");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, (text != null && url != null) ? text + " " + url : (text != null ? text : url));
        BaseKit.getTopmostActivity().startActivity(Intent.createChooser(intent, params.valueForProperty("title")));
    }

    //----------------------------------------------------------------------------------------------
    // Scripts

    /**
     * Whether scripts can load modules with require().
     */
    public boolean usesModuleLoader() {
        return true;
    }

    /**
     * Calls the script function with the params. It runs at once, or with async after what the
     * main thread is doing now (skipped when the view was released meanwhile).
     */
    public void performScript(final String script, final HashMap<String, Object> params, boolean async) {
        final BKScriptContext context = getScriptContext();
        Runnable operation = new Runnable() {
            @Override
            public void run() {
                Object function = context.getObjectForKeyedSubscript(script);
                if (function instanceof Function) {
                    context.callWithArguments(function, NSArray.getArrayWithObjects(new Object[] { params }));
                } else {
                    Log.w("StoreView", "no script function " + script);
                }
            }
        };
        if (async) {
            context.addOperation(operation);
        } else {
            operation.run();
        }
    }

    protected synchronized BKScriptContext getScriptContext() {
        if (mScriptContext == null) {
            if (sVirtualMachine == null) {
                sVirtualMachine = new JSVirtualMachine();
            }
            final BKScriptContext context = new BKScriptContext(sVirtualMachine, mCatalog.getCatalog().getResourcePath(), NSOperationQueue.getMainQueue());
            context.setObjectForKeyedSubscript(new Bridge(context, this), "view");
            if (usesModuleLoader()) {
                context.setObjectForKeyedSubscript(new JSFunction(context) {
                    @Override
                    protected Object run(ArrayList<Object> arguments) {
                        return requireModule(context, (String)arguments.get(0));
                    }
                }, "require");
            }
            mScriptContext = context;
            String path = mResourceLoader.getResourcePathWithName("main.js");
            if (path != null) {
                context.evaluateScriptAtPath(mResourceLoader.getStringWithContentsOfFile(path), path);
            }
        }
        return mScriptContext;
    }

    /**
     * The exports of the module "<name>.js", found beside the script that asks for it.
     */
    protected Object requireModule(BKScriptContext context, String name) {
        String directory = (context.getTopPath() != null) ? context.getTopPath() : context.getBasePath();
        String modulePath = name.endsWith(".js") ? name : name + ".js";
        String path = NSString.getStringByAppendingPathComponent(directory, modulePath);
        String source = mResourceLoader.getStringWithContentsOfFile(path);
        if (source == null) {
            return null;
        }
        String script = "(function() { var module = { exports: {} }; (function(module, exports) {\n" + source
                + "\n})(module, module.exports); return module.exports; })()";
        return context.evaluateScriptAtPath(script, path, modulePath);
    }

    private synchronized void releaseScriptContext() {
        if (mScriptContext != null) {
            mScriptContext.deactivate();
            mScriptContext.release();
            mScriptContext = null;
        }
    }

    @Override
    public void release() {
        super.release();
        dismissPopupView();
        mSbmlView.setDelegate(null);
        mSbmlView.release();
        releaseScriptContext();
    }
}
