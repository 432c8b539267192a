/*
 * Store view controller for the "adult" subcatalog of the "MainApp" catalog in the main store,
 * laying itself out from a tablet or phone XML name chosen by BaseKit.isTablet(). It holds an
 * optional Delegate, set and read through its accessors, whose single callback receives this
 * controller once the user passes adult verification.
 */
package net.jalsavo.storebase;

import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.store.StoreCatalog;

public class AdultViewBaseController extends StoreViewBaseController
{
    public interface Delegate {
        public void adultControllerDidVerifyAdult(AdultViewBaseController adultController);
    }

    public AdultViewBaseController(MainViewBaseController mainController) {
        super(mainController);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    @Override
    protected String getXmlName() {
        if (BaseKit.isTablet()) {
            return "adultview_controller_tablet";
        } else {
            return "adultview_controller_phone";
        }
    }

    @Override
    protected StoreCatalog getDefaultCatalog() {
        return getMainStore().getCatalogForIdentifier("MainApp");
    }

    @Override
    protected String getDefaultSubcatalog() {
        return "adult";
    }

    protected void verifyAdult() {
    }

    @Override
    public void release() {
        super.release();
    }

    private Delegate mDelegate;
}
