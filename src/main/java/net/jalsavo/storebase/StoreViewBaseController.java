package net.jalsavo.storebase;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.UIView;
import net.jalsavo.papyrus.store.MainStore;
import net.jalsavo.papyrus.store.StoreCatalog;

/**
 * A controller whose view is shown inside the main controller (presentStoreViewController). Its
 * view comes from the layout getXmlName(); when the layout holds a catalog view, that view shows
 * the default catalog's subcatalog, and the actions it leaves go on to the main controller.
 */
public class StoreViewBaseController implements StoreBaseView.Delegate {
    protected MainViewBaseController mMainController;
    protected StoreCatalogBaseView mCatalogView;
    private UIView mView;

    public StoreViewBaseController(MainViewBaseController mainController) {
        mMainController = mainController;
    }

    public MainStore getMainStore() {
        return mMainController.getMainStore();
    }

    /**
     * Loaded from the layout on first use.
     */
    public UIView getView() {
        if (mView == null) {
            mView = BaseKit.loadFromXml(getXmlName());
            mCatalogView = (StoreCatalogBaseView)mView.findViewById(R.id.catalog_view);
            if (mCatalogView != null) {
                mCatalogView.setDelegate(this);
                mCatalogView.loadCatalog(getDefaultCatalog(), getDefaultSubcatalog());
            }
        }
        return mView;
    }

    protected String getXmlName() {
        return null;
    }

    protected StoreCatalog getDefaultCatalog() {
        return null;
    }

    protected String getDefaultSubcatalog() {
        return null;
    }

    /**
     * Called once the view has been laid out inside the main controller: the page becomes active.
     */
    protected void onInitialLayout() {
        if (mCatalogView != null) {
            mCatalogView.didAppear();
        }
    }

    /**
     * Back closes the catalog view's popup; false lets the main controller dismiss this one.
     */
    public boolean handleBackPressed() {
        return mCatalogView != null && mCatalogView.handleBackPressed(true);
    }

    @Override
    public void storeViewDidFireAction(StoreBaseView storeView, String action, PapyrusActionParams params) {
        mMainController.storeViewDidFireAction(storeView, action, params);
    }

    public void release() {
        if (mCatalogView != null) {
            mCatalogView.didDisappear();
            mCatalogView.release();
        }
    }
}
