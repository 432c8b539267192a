/*
 * setObject reads the sort rule once, and each activation calls reloadData, which rebuilds and
 * sorts mDisplayUnits, tears down the previous cells, then asks the owner view for one cell per
 * unit, stacked top to bottom. mCells is the state shared by reloadData, the lifecycle hooks that
 * forward disappear, suspend, resume and cache discards, and release. setObject must run before
 * any reload, since mSortRule stays null until then. The identifier cache outlives reloads, so a
 * unit rebuilt under the same identifier can be reused.
 */
package net.jalsavo.storebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.basekit.BKScrollView;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSRange;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;
import net.jalsavo.papyrus.store.CatalogSortRule;
import net.jalsavo.papyrus.store.DisplayUnit;
import net.jalsavo.papyrus.store.StoreCatalog;

/**
 * Lists display units, one StoreViewCell each ("cell-height" high, 44 by default), in a scroll
 * view. Here the units are those of the catalog's showcase named by "showcase" (the object's id
 * by default), sorted by the value under "sortkey" ("sortorder" "descending" reverses it);
 * subclasses build their units from elsewhere. The list is built again on each activation.
 */
public class ShowcaseObjectView extends StoreObjectView {

    /**
     * Holds the cells; its content size is set to the total height of all cells on each reload.
     */
    protected BKScrollView mScrollView;
    /**
     * Replaced wholesale by buildDisplayUnits on every reload, then sorted in place.
     */
    protected ArrayList<DisplayUnit> mDisplayUnits;
    /**
     * Keyed by unit identifier and never cleared here, so entries survive reloads.
     */
    private final HashMap<String, DisplayUnit> mCachedDisplayUnits = new HashMap<String, DisplayUnit>();
    /**
     * Cells currently inside the scroll view; this view releases them in unloadCells.
     */
    private final ArrayList<StoreViewCell> mCells = new ArrayList<StoreViewCell>();
    /**
     * Null until setObject runs.
     */
    private CatalogSortRule mSortRule;

    public ShowcaseObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initSubviews() {
        super.initSubviews();
        mScrollView = new BKScrollView(getContext(), getBounds());
        // Mask 18 makes the scroll view follow this view's width and height, as in StoreBaseView.
        mScrollView.setAutoresizingMask(18);
        addView(mScrollView);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        mSortRule = new CatalogSortRule();
        // Null when the property is absent, which leaves the units in catalog order.
        mSortRule.sortKey = valueForProperty("sortkey");
        // Any other sortorder value keeps the order CatalogSortRule starts with.
        if ("descending".equals(valueForProperty("sortorder"))) {
            mSortRule.sortOrder = StoreCatalog.ShowcaseSortOrder.DESCENDING;
        }
    }

    @Override
    protected void didActivate() {
        super.didActivate();
        // Rebuilding on each activation picks up catalog changes made while the view was inactive.
        reloadData();
    }

    public void reloadData() {
        buildDisplayUnits();
        sortDisplayUnits();

        // Without this the new cells would be added on top of the old ones.
        unloadCells();
        float width = getBounds().width;
        float height = getObjectHelper().resolveLengthForProperty("cell-height");
        // An unset or non-positive height falls back to 44; three units then get frames at y 0, 44
        // and 88, and content height 132.
        if (height <= 0) {
            height = 44;
        }
        int count = getNumberOfDisplayUnits();
        for (int index = 0; index < count; index++) {
            StoreViewCell cell = getOwnerView().getCellForDisplayUnit(getDisplayUnitAtIndex(index), getDefaultCatalog(),
                    valueForProperty("alternate-name"), new Rect(0, index * height, width, height));
            // flexible width
            cell.setAutoresizingMask(2);
            mScrollView.addView(cell);
            mCells.add(cell);
            // Each cell is told it appeared as soon as it joins the scroll view.
            cell.didAppear();
        }
        mScrollView.setContentSize(new Size(width, count * height));
    }

    private void unloadCells() {
        for (StoreViewCell cell : mCells) {
            // Order matters: notify, detach, then release, so a cell is never released while still
            // shown.
            cell.didDisappear();
            cell.removeFromSuperview();
            cell.release();
        }
        mCells.clear();
    }

    //----------------------------------------------------------------------------------------------
    // Display units

    protected void buildDisplayUnits() {
        // The showcase id defaults to this object's own identifier.
        String showcase = valueForProperty("showcase", getIdentifier());
        mDisplayUnits = getDefaultCatalog().getDisplayUnitsForShowcase(showcase);
    }

    protected void sortDisplayUnits() {
        final CatalogSortRule sortRule = getSortRule();
        // Without a sortkey the units are not sorted at all.
        if (sortRule.sortKey != null) {
            Collections.sort(mDisplayUnits, new Comparator<DisplayUnit>() {
                @Override
                public int compare(DisplayUnit lhs, DisplayUnit rhs) {
                    // A unit missing the key compares as "", so it comes first ascending and last
                    // descending.
                    String value1 = NSDictionary.getStringForKey(lhs.getDataDict(), sortRule.sortKey, "");
                    String value2 = NSDictionary.getStringForKey(rhs.getDataDict(), sortRule.sortKey, "");
                    if (sortRule.sortOrder == StoreCatalog.ShowcaseSortOrder.DESCENDING) {
                        // Swapping the operands reverses the order; comparison is on strings, so
                        // "10" sorts before "9".
                        return value2.compareTo(value1);
                    }
                    return value1.compareTo(value2);
                }
            });
        }
    }

    protected int getNumberOfDisplayUnits() {
        return mDisplayUnits.size();
    }

    protected DisplayUnit getDisplayUnitAtIndex(int index) {
        return mDisplayUnits.get(index);
    }

    protected ArrayList<DisplayUnit> getDisplayUnitsAtRange(NSRange range) {
        // Copies units from range.location up to, but not including, range.getMax(); indices past
        // the list size throw.
        return new ArrayList<DisplayUnit>(mDisplayUnits.subList((int)range.location, (int)range.getMax()));
    }

    /**
     * A unit kept by cacheDisplayUnit, so a unit made again keeps its identity and data.
     */
    protected DisplayUnit getCachedDisplayUnitForIdentifier(String identifier) {
        return mCachedDisplayUnits.get(identifier);
    }

    protected void cacheDisplayUnit(DisplayUnit displayUnit) {
        // A unit with an identifier already cached replaces the earlier one.
        mCachedDisplayUnits.put(displayUnit.getIdentifier(), displayUnit);
    }

    /**
     * The folder the units come from: "base-path" inside the catalog's data path.
     */
    protected String getBasePath() {
        return NSString.getStringByAppendingPathComponent(getDefaultCatalog().getDataPath(), valueForProperty("base-path", ""));
    }

    protected CatalogSortRule getSortRule() {
        return mSortRule;
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void disappearSubviews() {
        // Cells are only notified here; they stay loaded for a later reload or release.
        for (StoreViewCell cell : mCells) {
            cell.didDisappear();
        }
    }

    @Override
    public void suspendSubviews() {
        for (StoreViewCell cell : mCells) {
            cell.didSuspend();
        }
    }

    @Override
    public void resumeSubviews() {
        for (StoreViewCell cell : mCells) {
            cell.didResume();
        }
    }

    @Override
    public void discardCachesForSubViews() {
        for (StoreViewCell cell : mCells) {
            cell.discardCaches();
        }
    }

    @Override
    public void release() {
        super.release();
        // Frees every cell after the base release.
        unloadCells();
    }
}
