package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * An object view that shows page sections inside itself. The objects of those sections get this
 * view's owner and delegate, so their actions and scripts reach the same store view.
 */
public class PapyrusSbmlObjectView extends PapyrusObjectView implements PapyrusSbmlView.Delegate {

    public PapyrusSbmlObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public PapyrusObjectView sbmlViewCreateViewForObject(PapyrusSbmlView sbmlView, PapyrusObject object, PapyrusObjectHelper helper) {
        return createViewForObject(getContext(), object, helper, getDelegate(), getOwner());
    }

    /**
     * Subclasses that wait for their sections override this; nothing waits here.
     */
    @Override
    public void sbmlViewDidFinishLoading(PapyrusSbmlView sbmlView) {
    }

    /**
     * Only the page's own tab bars switch sub-views; one inside a section selects nothing more.
     */
    @Override
    public void sbmlViewDidSelectItemForTabBarViewWithIdentifier(PapyrusSbmlView sbmlView, PapyrusTabBarView tabBarView, String identifier) {
    }
}
