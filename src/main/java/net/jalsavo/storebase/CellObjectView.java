/*
 * Shows one store cell inside an object view: it picks a display unit from the object's properties
 * and asks the owning view, acting as DataSource, to build the cell for it. setObject reads the
 * configuration. The cell is then loaded at once or when the view is activated; if the view is
 * hidden at that moment, the load waits for the next setHidden(false) through the mLoadsWhenShow
 * flag. Lifecycle, lookup, form and key calls go to the current cell first and fall back to the
 * superclass. Script access to the "display-unit" key can read the unit's data, merge into it or
 * reset it.
 */
package net.jalsavo.storebase;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.PapyrusObjectView;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.basekit.BKGeometry;
import net.jalsavo.papyrus.basekit.BKScriptContext;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;
import net.jalsavo.papyrus.store.DisplayUnit;
import net.jalsavo.papyrus.store.StoreCatalog;

public class CellObjectView extends StoreObjectView
{
    /**
     * Always reports a zero size, whatever the helper or container.
     */
    public static Size getSizeWithHelper(PapyrusObjectHelper helper, Rect container)
    {
        return new Size(0, 0);
    }

    /**
     * Implemented by the owning view, which creates the cell for a given display unit.
     */
    public static interface DataSource
    {
        public StoreViewCell cellViewGetCellForDisplayUnit(CellObjectView view, DisplayUnit unit);
    }

    public static interface Delegate
    {
        public void cellViewDidSelectCell(CellObjectView view);
    };

    private String mAlternateName;
    private StoreCatalog mCatalog;
    /**
     * Set only when data-downloadable is on; it is copied into the specs of units built in
     * getDisplayUnitForIdentifier.
     */
    private Uri mDataURL;
    private String mDataPath;
    private String mDataKey;
    private boolean mLoadsImmediately;
    /**
     * Records that a load was requested while the view was hidden; setHidden(false) performs that
     * load and clears the flag.
     */
    protected boolean mLoadsWhenShow;
    private boolean mBackgroundLoading;
    private boolean mExtendsData;
    private boolean mDataDownloadable;
    private boolean mDecodesHtml;
    /**
     * The single cell currently attached as a subview. It is null before the first load or when no
     * display unit is set.
     */
    protected StoreViewCell mCell;
    protected DisplayUnit mDisplayUnit;

    public CellObjectView(Context context, Rect frame)
    {
        super(context, frame);
    }

    public void setObject(PapyrusObject object, PapyrusObjectHelper helper)
    {
        super.setObject(object, helper);

        String alternateName = valueForProperty("alternate-name", null);
        String catalogIdentifier = valueForProperty("catalog", null);

        mAlternateName = alternateName;
        // The default catalog is taken first and replaced only when a catalog property names
        // another one. Later display unit lookups go through this catalog.
        mCatalog = this.getDefaultCatalog();

        if (catalogIdentifier != null)
            mCatalog = getCatalogForIdentifier(catalogIdentifier);

        // lazy-loading defaults to true, so without the property the first load waits for
        // didActivate.
        mLoadsImmediately = (boolValueForProperty("lazy-loading", true) == false);

        mBackgroundLoading = boolValueForProperty("background-loading", false);

        mExtendsData = boolValueForProperty("extends-data", false);

        mDataDownloadable = boolValueForProperty("data-downloadable", false);

        mDecodesHtml = boolValueForProperty("decodes-html", false);

        if (mDataDownloadable) {
            // The URL, path and key are read only for downloadable views and stay null otherwise.
            mDataURL = URLForProperty("data-url");
            mDataPath = valueForProperty("data-path", null);
            mDataKey = valueForProperty("data-key", null);
        }

        // The display unit is chosen after the download flag and URL are read, because a
        // downloadable unit carries them in its spec.
        String displayUnitIdentifier = valueForProperty("display-unit", null);

        if (displayUnitIdentifier != null)
            mDisplayUnit = getDisplayUnitForIdentifier(displayUnitIdentifier);

        // Decoding happens before any load below, so a cell built now sees the decoded values.
        if (mDecodesHtml && (mDisplayUnit != null))
            decodeHtmlForDisplayUnit(mDisplayUnit);

        if (mLoadsImmediately) {
            if (isHidden() == false)
                reloadData();
            else
                mLoadsWhenShow = true;
        }
    }

    /**
     * Assumes the owner is a StoreBaseView that also implements DataSource; either cast throws
     * ClassCastException otherwise.
     */
    public DataSource getDataSource()
    {
        StoreBaseView parent = (StoreBaseView)getOwner();

        return (DataSource)parent;
    }

    public void setAlternateName(String value)
    {
        mAlternateName = value;
    }

    public String getAlternateName()
    {
        return mAlternateName;
    }

    public void setCatalog(StoreCatalog catalog)
    {
        mCatalog = catalog;
    }

    public StoreCatalog getCatalog()
    {
        return mCatalog;
    }

    public boolean loadsImmediately()
    {
        return mLoadsImmediately;
    }

    public boolean isBackgroundLoading()
    {
        return mBackgroundLoading;
    }

    public boolean extendsData()
    {
        return mExtendsData;
    }

    public boolean isDataDownloadable()
    {
        return mDataDownloadable;
    }

    /**
     * Removing the old cell first keeps at most one cell attached. The loaded action and script
     * still run when no display unit is set and no cell is built.
     */
    public void reloadData()
    {
        if (mCell != null)
            unloadCurrentCell();

        if (mDisplayUnit != null)
            loadCellForDisplayUnit(mDisplayUnit);

        performActionWhenLoaded();
        performScriptWhenLoaded();
    }

    public void updateStatus()
    {
        super.updateStatus();

        if (mCell != null)
            mCell.updateStatus();
    }

    /**
     * Before activation the unit is only stored and decoded, without loading a cell. When the view
     * is active but hidden, the load is deferred to setHidden(false).
     */
    public void setDisplayUnit(DisplayUnit displayUnit)
    {
        mDisplayUnit = displayUnit;

        if (mDecodesHtml && (mDisplayUnit != null))
            decodeHtmlForDisplayUnit(mDisplayUnit);

        if (activated()) {
            if (isHidden() == false) {
                // The current cell is told it disappears before reloadData replaces it.
                disappearSubviews();
                reloadData();
            }
            else {
                mLoadsWhenShow = true;
            }
        }
    }

    /**
     * Only a cell that is attached to a parent is told it appears; a detached cell gets no call.
     */
    public void didExtendDisplayUnitForCell(StoreViewCell cell)
    {
        if (cell.getParent() != null) {
            cell.didAppear();
        }
    }

    // override
    public void setProperties(HashMap<String, Object> properties)
    {
        super.setProperties(properties);

        // Each value is read as a string. Changing display-unit here swaps the unit without
        // reloading or decoding HTML, so the cell already shown stays until the next reload.
        for (final String key: properties.keySet()) {
            String value = (String)NSDictionary.getStringForKey(properties, key);

            if (key.equals("alternate-name")) {
                mAlternateName = value;
            }
            else if (key.equals("display-unit")) {
                mDisplayUnit = getDisplayUnitForIdentifier(value);
            }
        }
    }

    // override
    public void setHidden(boolean hidden)
    {
        super.setHidden(hidden);

        // load the cell deferred while hidden
        if ((hidden == false) && mLoadsWhenShow) {
            disappearSubviews();
            reloadData();
            // Cleared after the reload, so one show triggers only one deferred load.
            mLoadsWhenShow = false;
        }
    }

    // override
    protected void didActivate()
    {
        super.didActivate();

        // Only lazy views load here, since non-lazy ones already loaded or set the deferred flag
        // in setObject.
        if (mLoadsImmediately == false) {
            if (isHidden() == false) {
                reloadData();
            }
            else {
                mLoadsWhenShow = true;
            }
        }
    }

    // override
    public void disappearSubviews()
    {
        // This and the forwarding methods down to updateMediaViews do nothing when no cell is
        // loaded.
        if (mCell != null)
            mCell.didDisappear();
    }

    // override
    public void suspendSubviews()
    {
        if (mCell != null)
            mCell.didSuspend();
    }

    // override
    public void resumeSubviews()
    {
        if (mCell != null)
            mCell.didResume();
    }

    // override
    public void discardCachesForSubViews()
    {
        if (mCell != null)
            mCell.discardCaches();
    }

    // override
    public boolean needsInquiringPoints()
    {
        if (mCell != null)
            return mCell.needsInquiringPoints();

        return false;
    }

    // override
    public void reloadMyBooksView()
    {
        if (mCell != null)
            mCell.reloadMyBooksView();
    }

    // override
    public void reloadReadingsView()
    {
        if (mCell != null)
            mCell.reloadReadingsView();
    }

    // override
    public void reloadPurchasesView()
    {
        if (mCell != null)
            mCell.reloadPurchasesView();
    }

    // override
    public void reloadPackagesView()
    {
        if (mCell != null)
            mCell.reloadPackagesView();
    }

    // override
    public void updatePackagesViewForPackage(PapyrusPackage pkg)
    {
        if (mCell != null)
            mCell.updatePackagesViewForPackage(pkg);
    }

    // override
    public void updateExpiryLabels()
    {
        if (mCell != null)
            mCell.updateExpiryLabels();
    }

    // override
    public void updateDateLabels()
    {
        if (mCell != null)
            mCell.updateDateLabels();
    }

    // override
    public void updateMediaViews()
    {
        if (mCell != null)
            mCell.updateMediaViews();
    }

    // override
    public HashMap<String, Object> getFormDataForIdentifier(String identifier)
    {
        // The cell is queried under this view's lock. A null cell or a null answer falls back to
        // the superclass.
        synchronized (this) {
            if (mCell != null) {
                HashMap<String, Object> formData = mCell.getFormDataForIdentifier(identifier);

                if (formData != null)
                    return formData;
            }
        }

        return super.getFormDataForIdentifier(identifier);
    }

    // override
    public boolean validateFormDataForIdentifier(String identifier)
    {
        // Both checks must pass: a false from the cell returns false at once, and otherwise the
        // superclass decides.
        synchronized (this) {
            if (mCell != null) {
                boolean ret = mCell.validateFormDataForIdentifier(identifier);

                if (ret == false)
                    return false;
            }
        }

        return super.validateFormDataForIdentifier(identifier);
    }

    // override
    public StoreBaseView getStoreViewForIdentifier(String identifier)
    {
        synchronized (this) {
            StoreBaseView result;

            if (mCell != null) {
                result = mCell.getStoreViewForIdentifier(identifier);

                if (result != null)
                    return result;
            }
        }

        return super.getStoreViewForIdentifier(identifier);
    }

    // override
    public PapyrusObjectView getObjectViewForIdentifier(String identifier)
    {
        synchronized (this) {
            PapyrusObjectView result;

            if (mCell != null) {
                result = mCell.getObjectViewForIdentifier(identifier);

                if (result != null)
                    return result;
            }
        }

        return super.getObjectViewForIdentifier(identifier);
    }

    // override
    public ArrayList<PapyrusObjectView> getObjectViewsForGroup(String group)
    {
        // The list returned by the superclass is extended in place with the cell's matches, so
        // results from both levels come back together.
        ArrayList<PapyrusObjectView> result = super.getObjectViewsForGroup(group);

        synchronized (this) {
            if (mCell != null) {
                result.addAll(mCell.getObjectViewsForGroup(group));
            }

            return result;
        }
    }

    // override
    public ArrayList<PapyrusObjectView> getObjectViewsForOwner(String owner)
    {
        ArrayList<PapyrusObjectView> result = super.getObjectViewsForOwner(owner);

        synchronized (this) {
            if (mCell != null) {
                result.addAll(mCell.getObjectViewsForOwner(owner));
            }

            return result;
        }
    }

    // override
    public StoreBaseView getHostViewForObjectView(StoreObjectView objectView)
    {
        synchronized (this) {
            StoreBaseView result;

            if (mCell != null) {
                result = mCell.getHostViewForObjectView(objectView);

                if (result != null)
                    return result;
            }
        }

        return super.getHostViewForObjectView(objectView);
    }

    // override
    public PapyrusObjectView getObjectViewForScreenshot()
    {
        synchronized (this) {
            PapyrusObjectView result;

            if (mCell != null) {
                result = mCell.getObjectViewForScreenshot();

                if (result != null)
                    return result;
            }
        }

        return super.getObjectViewForScreenshot();
    }

    // override
    public boolean needsBackgroundLoading()
    {
        // The background-loading property forces true; otherwise the superclass decides.
        if (mBackgroundLoading)
            return true;

        return super.needsBackgroundLoading();
    }

    // override
    public void performAction(String type, PapyrusActionParams actionParams)
    {
        // The unit id comes from display-unit, falling back to id. The load action is consumed
        // here and never passed to the superclass, even when neither parameter is set.
        if (type.equals("load")) {
            String displayUnitId = actionParams.valueForProperty("display-unit");

            if (displayUnitId == null)
                displayUnitId = actionParams.valueForProperty("id");

            if (displayUnitId != null) {
                DisplayUnit displayUnit = getDisplayUnitForIdentifier(displayUnitId);

                if (displayUnit != null) {
                    // setDisplayUnit reloads the cell when the view is active and visible;
                    // updateCatalogView then refreshes the view.
                    setDisplayUnit(displayUnit);
                    updateCatalogView();
                }
            }

            return;
        }

        super.performAction(type, actionParams);
    }

    // override
    public void applyKeyboardHeight(float height)
    {
        // The superclass applies the keyboard height first, then the cell.
        super.applyKeyboardHeight(height);

        if (mCell != null)
            mCell.applyKeyboardHeight(height);
    }

    // override
    public void resignKeyboardHeight()
    {
        super.resignKeyboardHeight();

        if (mCell != null)
            mCell.resignKeyboardHeight();
    }

    // override
    public boolean handleDirection(final BKGeometry.BKDirection direction, Rect coordinate)
    {
        return super.handleDirection(direction, coordinate);
    }

    // override
    public boolean handleKeyDown(int keyCode, KeyEvent event)
    {
        // The cell sees the key first, and when it handles the key the superclass never sees it.
        if ((mCell != null) && mCell.handleKeyDown(keyCode, event))
            return true;

        return super.handleKeyDown(keyCode, event);
    }

    // override
    public boolean handleKeyUp(int keyCode, KeyEvent event)
    {
        if ((mCell != null) && mCell.handleKeyUp(keyCode, event))
            return true;

        return super.handleKeyUp(keyCode, event);
    }

    // override
    public boolean handleBackPressed(final boolean longClick)
    {
        if ((mCell != null) && mCell.handleBackPressed(longClick))
            return true;

        return super.handleBackPressed(longClick);
    }

    // override
    public Object scriptDataForKey(final BKScriptContext context, final String key, Object data)
    {
        // For display-unit, a non-empty map merges into the unit's data. An empty map reloads the
        // unit from the catalog with flush set, dropping script changes. Any other data returns
        // the current data map. Both writes return null, as does any access while no unit is set.
        if (key.equals("display-unit")) {
            if (mDisplayUnit == null)
                return null;

            if (data instanceof HashMap) {
                HashMap<String, Object> dict = (HashMap<String, Object>)data;

                if (dict.size() > 0) {
                    // Set display unit content data
                    mDisplayUnit.appendDataDict(dict);

                    // Merged values are decoded again, so script writes follow the same decoding
                    // rule as properties.
                    if (mDecodesHtml)
                        decodeHtmlForDisplayUnit(mDisplayUnit);
                }
                else {
                    // Reset display unit content data
                    mDisplayUnit = getDisplayUnitForIdentifier(mDisplayUnit.getIdentifier(), true);
                }

                return null;
            }
            else {
                return mDisplayUnit.getDataDict();
            }
        }

        return super.scriptDataForKey(context, key, data);
    }

    // override
    public Object scriptViewForKey(final BKScriptContext context, final String identifier, final String key)
    {
        // A null or empty identifier gives a bridge to the current cell, which may be null before
        // any load.
        if ((identifier == null) || (identifier.length() == 0))
            return new StoreBaseView.Bridge(context, mCell);

        return super.scriptViewForKey(context, identifier, key);
    }

    protected void loadCellForDisplayUnit(DisplayUnit displayUnit)
    {
        DataSource dataSource = getDataSource();
        // The data source builds the cell, which is attached as a subview before it is stored in
        // mCell.
        StoreViewCell cell = dataSource.cellViewGetCellForDisplayUnit(this, displayUnit);

        addView(cell);
        mCell = cell;

        // didAppear is sent only to a cell that has a catalog.
        if (cell.getCatalog() != null)
            mCell.didAppear();
    }

    protected void unloadCurrentCell()
    {
        // Expects mCell to be non-null; reloadData checks this before calling.
        mCell.removeFromSuperview();
        mCell = null;
    }

    /**
     * Looks the unit up in mCatalog, so mCatalog must already be set. When the catalog has no such
     * unit, or the view is downloadable, a showcase cell unit is built from a spec instead, and
     * any catalog unit is discarded. Example: identifier "news" on a downloadable view with a data
     * URL gets a spec with id "news", has-own-sbml "yes", data-downloadable "yes" and the URL's
     * absolute string.
     */
    protected DisplayUnit getDisplayUnitForIdentifier(String identifier, boolean flush)
    {
        DisplayUnit displayUnit = mCatalog.getDisplayUnitForIdentifier(identifier, flush);

        if ((displayUnit == null) || mDataDownloadable) {
            HashMap<String, Object> spec = new HashMap<String, Object>();
            spec.put("id", identifier);
            spec.put("has-own-sbml", "yes");

            if (mDataDownloadable) {
                spec.put("data-downloadable", "yes");

                if (mDataURL != null)
                    spec.put("data-url", NSURL.getAbsoluteString(mDataURL));
            }

            displayUnit = new DisplayUnit(identifier, "showcase", "cell", spec);
        }

        return displayUnit;
    }

    protected DisplayUnit getDisplayUnitForIdentifier(String identifier)
    {
        // In this class only the script reset with an empty map passes flush as true.
        return this.getDisplayUnitForIdentifier(identifier, false);
    }

    protected void decodeHtmlForDisplayUnit(DisplayUnit displayUnit)
    {
        // Every value is read as a string and HTML-decoded, for example "&amp;" becomes "&". The
        // decoded values are then merged back over the same keys.
        HashMap<String, Object> dataDict = displayUnit.getDataDict();
        // Sized to the source map, since each of its keys gets exactly one entry.
        HashMap<String, Object> decodedDataDict = new HashMap<String, Object>(dataDict.size());

        for (final String key: dataDict.keySet()) {
            String value = (String)NSDictionary.getStringForKey(dataDict, key);
            String decodedValue = NSString.HTMLDecodedString(value);

            decodedDataDict.put(key, decodedValue);
        }

        displayUnit.appendDataDict(decodedDataDict);
    }
}
