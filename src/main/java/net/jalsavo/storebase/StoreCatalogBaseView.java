package net.jalsavo.storebase;

import android.content.Context;
import android.util.AttributeSet;

import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.store.StoreCatalog;

/**
 * Shows a catalog from its start page: "main.sbml", or the page of the subcatalog when one is
 * named ("adult" shows "adult.sbml").
 */
public class StoreCatalogBaseView extends StoreBaseView {

    private String mSubcatalog;

    public StoreCatalogBaseView(Context context) {
        super(context);
    }

    public StoreCatalogBaseView(Context context, Rect frame) {
        super(context, frame);
    }

    public StoreCatalogBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreCatalogBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadCatalog(StoreCatalog catalog, String subcatalog) {
        mSubcatalog = subcatalog;
        setCatalog(catalog);
        loadPageWithName((subcatalog != null) ? subcatalog : "main");
    }

    /**
     * Reads the start page and the scripts again (after the catalog's files changed); views of
     * unchanged objects are kept.
     */
    public void reloadCatalog() {
        loadCatalog(mCatalog, mSubcatalog);
    }
}
