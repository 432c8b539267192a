package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusResourceLoader;
import net.jalsavo.papyrus.PapyrusTemplateResourceLoader;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.store.DisplayUnit;

/**
 * Shows one display unit on a page of its catalog, whose ${key} expressions are the unit's
 * values. Actions from its objects carry the unit.
 */
public class StoreViewCell extends StoreBaseView {

    private DisplayUnit mDisplayUnit;

    public StoreViewCell(Context context, Rect frame) {
        super(context, frame);
    }

    /**
     * Shows the unit on the named page; with none, on the unit's own page ("<id>.sbml") when it
     * has one ("has-own-sbml"), else on the page of what it belongs to ("folder.sbml" for a
     * folder entry, the showcase's name for a catalog showcase).
     */
    public void loadDisplayUnit(DisplayUnit displayUnit, String pageName) {
        mDisplayUnit = displayUnit;
        if (pageName == null) {
            String hasOwnSbml = NSDictionary.getStringForKey(displayUnit.getDataDict(), "has-own-sbml", "no");
            pageName = PapyrusObject.boolForValue(hasOwnSbml) ? displayUnit.getIdentifier() : displayUnit.getOwnerName();
        }
        loadPageWithName(pageName);
    }

    @Override
    protected PapyrusResourceLoader getPageResourceLoader() {
        return new PapyrusTemplateResourceLoader(super.getPageResourceLoader(), null, NSDictionary.toVariables(mDisplayUnit.getDataDict()));
    }

    @Override
    public StoreBaseView getStoreViewForIdentifier(String identifier) {
        if (mDisplayUnit != null && mDisplayUnit.getIdentifier().equals(identifier)) {
            return this;
        }
        return super.getStoreViewForIdentifier(identifier);
    }

    @Override
    public void performAction(String action, PapyrusActionParams params) {
        if (params.getDisplayUnit() == null) {
            params.setDisplayUnit(mDisplayUnit);
        }
        super.performAction(action, params);
    }
}
