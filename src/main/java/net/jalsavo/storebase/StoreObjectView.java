package net.jalsavo.storebase;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusObjectView;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.app.PackageStorage;
import net.jalsavo.papyrus.basekit.BKGeometry;
import net.jalsavo.papyrus.basekit.BKScriptContext;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.store.MainStore;
import net.jalsavo.papyrus.store.StoreCatalog;

/**
 * An object view of a store page. Its owner is the StoreBaseView that shows the page; the store
 * view hands its lifecycle, look-ups, keys and store updates to each of its store object views,
 * and views that hold store views of their own (cells) pass them on.
 */
public class StoreObjectView extends PapyrusObjectView {

    private PackageStorage mPackageStorage;

    public StoreObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    /**
     * The store view whose page holds this object.
     */
    public StoreBaseView getOwnerView() {
        return (StoreBaseView)getOwner();
    }

    /**
     * The catalog of the page this object is on.
     */
    public StoreCatalog getDefaultCatalog() {
        return getOwnerView().getCatalog();
    }

    public StoreCatalog getCatalogForIdentifier(String identifier) {
        MainStore store = MainStore.getMainStore();
        StoreCatalog catalog = store.getCatalogForIdentifier(identifier);
        MainStore.releaseMainStore(store);
        return catalog;
    }

    /**
     * Refreshes the page this object is on, after this object changed what it shows.
     */
    public void updateCatalogView() {
        getOwnerView().updateStatus();
    }

    /**
     * The shared package storage, held until this view is released.
     */
    public synchronized PackageStorage getPackageStorage() {
        if (mPackageStorage == null) {
            mPackageStorage = PackageStorage.getMainStorage();
        }
        return mPackageStorage;
    }

    public boolean needsBackgroundLoading() {
        return false;
    }

    //----------------------------------------------------------------------------------------------
    // Subviews: views that hold store views of their own tell them of the page's lifecycle.

    @Override
    protected void didDeactivate() {
        super.didDeactivate();
        disappearSubviews();
    }

    @Override
    protected void didSuspend() {
        super.didSuspend();
        suspendSubviews();
    }

    @Override
    protected void didResume() {
        super.didResume();
        resumeSubviews();
    }

    @Override
    public void discardCaches() {
        super.discardCaches();
        discardCachesForSubViews();
    }

    public void disappearSubviews() {
    }

    public void suspendSubviews() {
    }

    public void resumeSubviews() {
    }

    public void discardCachesForSubViews() {
    }

    //----------------------------------------------------------------------------------------------
    // Look-ups inside this object (a plain object holds no other views).

    public HashMap<String, Object> getFormDataForIdentifier(String identifier) {
        return null;
    }

    public boolean validateFormDataForIdentifier(String identifier) {
        return true;
    }

    public StoreBaseView getStoreViewForIdentifier(String identifier) {
        return null;
    }

    public PapyrusObjectView getObjectViewForIdentifier(String identifier) {
        return null;
    }

    public ArrayList<PapyrusObjectView> getObjectViewsForGroup(String group) {
        return new ArrayList<PapyrusObjectView>();
    }

    public ArrayList<PapyrusObjectView> getObjectViewsForOwner(String owner) {
        return new ArrayList<PapyrusObjectView>();
    }

    public StoreBaseView getHostViewForObjectView(StoreObjectView objectView) {
        return null;
    }

    public PapyrusObjectView getObjectViewForScreenshot() {
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // Store updates, sent to every store object of a page; views that show such state override.

    public boolean needsInquiringPoints() {
        return false;
    }

    public void reloadMyBooksView() {
    }

    public void reloadReadingsView() {
    }

    public void reloadPurchasesView() {
    }

    public void reloadPackagesView() {
    }

    public void updatePackagesViewForPackage(PapyrusPackage pkg) {
    }

    public void updateExpiryLabels() {
    }

    public void updateDateLabels() {
    }

    public void updateMediaViews() {
    }

    //----------------------------------------------------------------------------------------------
    // Keys: true when the view used the key.

    public boolean handleDirection(BKGeometry.BKDirection direction, Rect coordinate) {
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    //----------------------------------------------------------------------------------------------
    // Scripts: StoreBaseView.Bridge reaches an object's data and the views inside it by key.

    /**
     * Reads (or, with data, sets) the object's data under the key; a plain object has none.
     */
    public Object scriptDataForKey(BKScriptContext context, String key, Object data) {
        return null;
    }

    /**
     * The script bridge of the store view inside this object with the identifier; a plain object
     * holds none.
     */
    public Object scriptViewForKey(BKScriptContext context, String identifier, String key) {
        return null;
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            if (mPackageStorage != null) {
                PackageStorage.releaseMainStorage(mPackageStorage);
                mPackageStorage = null;
            }
        }
    }
}
