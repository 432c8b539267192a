/*
 * Image view that shows an app icon, another app image subtype or an app screenshot, choosing the
 * source from properties read after an object is bound. An "app" property names a package
 * directly, while a "channel" property resolves to the first package of that channel under a sort
 * rule built from the "sortkey" and "sortorder" properties. Lookups first try a quick call on the
 * calling thread and fall back to a background load whose result comes back on the main thread. A
 * deferred result is dropped if the view has been destroyed by then.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.PapyrusPackage;
import net.jalsavo.papyrus.app.PackageSortRule;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.sbml.Rect;

public class AppImageView extends StoreImageView
{
    public AppImageView(Context context, Rect r)
    {
        super(context, r);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        // An "app" property takes precedence over "channel"; when neither is set nothing is
        // loaded. The subtype defaults to "icon", only the exact value "screenshot" switches to
        // screenshot loading, and "thumbnail" then defaults to true.
        String app = valueForProperty("app", null);
        if (app != null) {
            String subtype = valueForProperty("subtype", "icon");
            if (subtype.equals("screenshot")) {
                boolean thumbnail = boolValueForProperty("thumbnail", true);
                loadScreenshotForAppIdentifier(app, thumbnail);
            } else {
                loadImageForAppIdentifier(app, subtype);
            }
        } else {
            String channel = valueForProperty("channel", null);
            if (channel != null) {
                String subtype = valueForProperty("subtype", "icon");
                if (subtype.equals("screenshot")) {
                    boolean thumbnail = boolValueForProperty("thumbnail", true);
                    loadScreenshotForChannelIdentifier(channel, thumbnail);
                } else {
                    loadImageForChannelIdentifier(channel, subtype);
                }
            }
        }
    }

    //-- app icon loading -------------------------------------------------------------------------

    protected void loadImageForAppIdentifier(final String identifier, final String subtype) {
        // The first lookup passes true and runs on the calling thread; a non-null result is shown
        // at once without any thread hop.
        UIImage image = getPackageStorage().getImageForIdentifier(identifier, subtype, true);
        if (image == null) {
            // On a null result the same lookup is retried with false on a background thread, and a
            // null there leaves the image unchanged.
            BaseKit.performBlockInBackground(new Runnable() {
                @Override
                public void run() {
                    final UIImage image = getPackageStorage().getImageForIdentifier(identifier, subtype, false);
                    if (image != null) {
                        // setImage is posted back to the main thread and skipped if the view was
                        // destroyed while the load ran, so a late result never lands on a
                        // torn-down view.
                        BaseKit.performBlockOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed()) {
                                    setImage(image);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            setImage(image);
        }
    }

    protected void loadImageForChannelIdentifier(final String identifier, final String subtype) {
        // The whole channel lookup runs in the background; an empty channel or a null first
        // package leaves the image unchanged.
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                if (getPackageStorage().getNumberOfPackagesForChannel(identifier) > 0) {
                    PackageSortRule sortRule = getSortRuleForChannel(identifier);
                    // Only the package at index 0 under this view's sort rule supplies the
                    // channel's image.
                    final PapyrusPackage pkg = getPackageStorage().getPackageAtIndexForChannelWithSortRule(0, identifier, sortRule);
                    if (pkg != null) {
                        BaseKit.performBlockOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed()) {
                                    // The app loader is called from the main thread so its quick
                                    // path can call setImage directly; it may hop back to the
                                    // background if that lookup misses.
                                    loadImageForAppIdentifier(pkg.getIdentifier(), subtype);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //-- screenshot loading -----------------------------------------------------------------------

    protected void loadScreenshotForAppIdentifier(final String identifier, final boolean thumbnail) {
        // Same two-step pattern as the icon loader, keyed by identifier and thumbnail flag instead
        // of subtype.
        UIImage image = getPackageStorage().getScreenshotForIdentifier(identifier, thumbnail, true);
        if (image == null) {
            BaseKit.performBlockInBackground(new Runnable() {
                @Override
                public void run() {
                    final UIImage image = getPackageStorage().getScreenshotForIdentifier(identifier, thumbnail, false);
                    if (image != null) {
                        BaseKit.performBlockOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed()) {
                                    setImage(image);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            setImage(image);
        }
    }

    /**
     * Mirrors the channel icon path, ending in the screenshot loader for the channel's first
     * package.
     */
    protected void loadScreenshotForChannelIdentifier(final String identifier, final boolean thumbnail) {
        BaseKit.performBlockInBackground(new Runnable() {
            @Override
            public void run() {
                if (getPackageStorage().getNumberOfPackagesForChannel(identifier) > 0) {
                    PackageSortRule sortRule = getSortRuleForChannel(identifier);
                    final PapyrusPackage pkg = getPackageStorage().getPackageAtIndexForChannelWithSortRule(0, identifier, sortRule);
                    if (pkg != null) {
                        BaseKit.performBlockOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed()) {
                                    loadScreenshotForAppIdentifier(pkg.getIdentifier(), thumbnail);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //-- helpers ----------------------------------------------------------------------------------

    protected PackageSortRule getSortRuleForChannel(String identifier) {
        // A fresh rule is built on each call from this view's properties; a missing property
        // defaults to an empty string, which maps to TITLE and NOORDER.
        PackageSortRule sortRule = new PackageSortRule();
        sortRule.sortType = sortTypeForValue(valueForProperty("sortkey", ""));
        sortRule.sortOrder = sortOrderForValue(valueForProperty("sortorder", ""));
        return sortRule;
    }

    protected PackageSortRule.PackageSortType sortTypeForValue(String value) {
        // Matching is exact and case-sensitive: only "install" and "running" are recognised, and
        // any other value, such as "Install" or "", falls back to TITLE.
        if (value.equals("install")) {
            return PackageSortRule.PackageSortType.INSTALL;
        } else if (value.equals("running")) {
            return PackageSortRule.PackageSortType.RUNNING;
        } else {
            return PackageSortRule.PackageSortType.TITLE;
        }
    }

    protected PackageSortRule.PackageSortOrder sortOrderForValue(String value) {
        // Only "ascending", "descending" and "random" are recognised exactly; everything else,
        // including the empty default, becomes NOORDER.
        if (value.equals("ascending")) {
            return PackageSortRule.PackageSortOrder.ASCENDING;
        } else if (value.equals("descending")) {
            return PackageSortRule.PackageSortOrder.DESCENDING;
        } else if (value.equals("random")) {
            return PackageSortRule.PackageSortOrder.RANDOM;
        } else {
            return PackageSortRule.PackageSortOrder.NOORDER;
        }
    }
}
