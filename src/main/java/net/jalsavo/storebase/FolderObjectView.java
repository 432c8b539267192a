/*
 * Lists the entries of the directory at the base path as showcase display units. setObject reads
 * the kind filter and an optional regular expression, buildDisplayUnits collects the matching
 * entry names into mItems, and sortDisplayUnits reorders them in place by modification date or by
 * name. The count, index and range accessors read mItems and turn each name into a DisplayUnit,
 * which is cached by an identifier built from the full path. mItems is null until
 * buildDisplayUnits runs, so building has to come before sorting and before any accessor.
 */
package net.jalsavo.storebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.basekit.ArrayUtils;
import net.jalsavo.papyrus.basekit.BKFileManager;
import net.jalsavo.papyrus.basekit.BooleanPtr;
import net.jalsavo.papyrus.basekit.IndexSet;
import net.jalsavo.papyrus.basekit.NSRange;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.store.CatalogSortRule;
import net.jalsavo.papyrus.store.DisplayUnit;
import net.jalsavo.papyrus.store.StoreCatalog;

public class FolderObjectView extends ShowcaseObjectView {

    /**
     * Kind filter: "folder", "file" or, by default, "all".
     */
    private String mFilter;
    /**
     * Null when no "pattern" property is given, which means names are not filtered.
     */
    protected Pattern mPattern;
    /**
     * Bare entry names, not full paths.
     */
    protected ArrayList<String> mItems;

    public FolderObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper objectHelper) {
        super.setObject(object, objectHelper);
        mFilter = valueForProperty("filter", "all");
        String pattern = valueForProperty("pattern", null);
        if (pattern != null) {
            // Pattern.compile throws PatternSyntaxException when the property is not a valid
            // regular expression.
            mPattern = Pattern.compile(pattern);
        }
    }

    @Override
    protected void buildDisplayUnits() {
        mItems = getItemListAtPath(getBasePath());
    }

    @Override
    protected void sortDisplayUnits() {
        // A null comparator leaves the names in the order the directory listing returned them.
        Comparator<String> comparator = getComparatorForSortRule(getSortRule());
        if (comparator != null) {
            Collections.sort(mItems, comparator);
        }
    }

    @Override
    protected int getNumberOfDisplayUnits() {
        return mItems.size();
    }

    @Override
    protected DisplayUnit getDisplayUnitAtIndex(int index) {
        String item = mItems.get(index);
        return getDisplayUnitForItem(item);
    }

    @Override
    protected ArrayList<DisplayUnit> getDisplayUnitsAtRange(NSRange range) {
        // Every index in the range must lie within mItems, otherwise ArrayList.get throws.
        final IndexSet indexSet = IndexSet.getIndexSetWithIndexesInRange(range);
        final ArrayList<DisplayUnit> displayUnits = new ArrayList<DisplayUnit>();
        indexSet.enumerateIndexesUsingBlock(new IndexSet.EnumerateHandler() {
            @Override
            public void run(int index, BooleanPtr stop) {
                String item = mItems.get(index);
                displayUnits.add(getDisplayUnitForItem(item));
            }
        });
        return displayUnits;
    }

    @Override
    public void performAction(String action, PapyrusActionParams actionParams) {
        super.performAction(action, actionParams);
    }

    /**
     * An entry is kept only if it passes the kind filter and, when a pattern is set, the full-name
     * match.
     */
    protected ArrayList<String> getItemListAtPath(String basePath) {
        ArrayList<String> items = new ArrayList<String>();
        String[] contents = BKFileManager.getContentsOfDirectoryAtPath(basePath);
        for (String name : ArrayUtils.safeArray(contents, new String[] {})) {
            if (isItemFiltered(name, basePath, mFilter)) {
                if (mPattern == null || matchesPatternForItem(mPattern, name)) {
                    items.add(name);
                }
            }
        }
        return items;
    }

    /**
     * A return of true means keep: "folder" keeps directories, "file" keeps everything that is not
     * a directory, and any other value keeps all entries.
     */
    protected boolean isItemFiltered(String name, String basePath, String filter) {
        if (filter.equals("folder")) {
            String path = NSString.getStringByAppendingPathComponent(basePath, name);
            return BKFileManager.directoryExistsAtPath(path);
        } else if (filter.equals("file")) {
            String path = NSString.getStringByAppendingPathComponent(basePath, name);
            return !BKFileManager.directoryExistsAtPath(path);
        }
        return true;
    }

    protected boolean matchesPatternForItem(Pattern pattern, String name) {
        Matcher matcher = pattern.matcher(name);
        // The pattern must match the whole name. Pattern "a.*" on "cat" is rejected; pattern
        // "a|ab" on "ab" is accepted.
        return matcher.matches();
    }

    /**
     * Looks up the cache by identifier first. For base path "/docs" and item "a.txt", the
     * identifier is "FOLDER:/docs/a.txt". Otherwise it builds a unit carrying id, path and name
     * and caches it, so later calls for the same entry reuse that unit.
     */
    protected DisplayUnit getDisplayUnitForItem(String item) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        String path = NSString.getStringByAppendingPathComponent(getBasePath(), item);
        String identifier = String.format("FOLDER:%s", path);
        DisplayUnit displayUnit = getCachedDisplayUnitForIdentifier(identifier);
        if (displayUnit != null) {
            return displayUnit;
        }
        properties.put("id", identifier);
        properties.put("path", path);
        properties.put("name", item);
        displayUnit = new DisplayUnit(identifier, "showcase", "folder", properties);
        cacheDisplayUnit(displayUnit);
        return displayUnit;
    }

    /**
     * A null sortKey is treated as "", which matches neither key and gives null; sortRule itself
     * must not be null.
     */
    protected Comparator<String> getComparatorForSortRule(final CatalogSortRule sortRule) {
        String sortKey = (sortRule.sortKey != null) ? sortRule.sortKey : "";
        if (sortKey.equals("date")) {
            return new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    String path1 = NSString.getStringByAppendingPathComponent(getBasePath(), lhs);
                    String path2 = NSString.getStringByAppendingPathComponent(getBasePath(), rhs);
                    // Modification dates are looked up again on every comparison.
                    Date theDate1 = BKFileManager.getModifiedDateAtPath(path1);
                    Date theDate2 = BKFileManager.getModifiedDateAtPath(path2);
                    if (sortRule.sortOrder == StoreCatalog.ShowcaseSortOrder.DESCENDING) {
                        return theDate2.compareTo(theDate1);
                    }
                    return theDate1.compareTo(theDate2);
                }
            };
        } else if (sortKey.equals("name")) {
            return new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    // String.compareTo compares UTF-16 code units, so uppercase sorts before
                    // lowercase ("B" before "a"); descending order swaps the operands.
                    if (sortRule.sortOrder == StoreCatalog.ShowcaseSortOrder.DESCENDING) {
                        return rhs.compareTo(lhs);
                    }
                    return lhs.compareTo(rhs);
                }
            };
        }
        return null;
    }
}
