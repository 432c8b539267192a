/*
 * Rebuilds a row of text views from the object's "items" each time an object is set, and lays them
 * out side by side at equal widths. Each text view carries its identifier as its tag, and
 * selection compares against that tag. A tap first updates the look of the tabs, then walks up the
 * parents to report the tap.
 */
package net.jalsavo.papyrus;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;

import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.sbml.Rect;

/**
 * A row of equal tabs: "items" lists their identifiers, "titles" their texts (the identifiers
 * when absent) and "selected" the one selected first. A tapped tab is selected and reported to
 * the delegate of the page view that holds the tab bar.
 */
public class PapyrusTabBarView extends PapyrusObjectView {
    private final ArrayList<TextView> mItemViews = new ArrayList<>();

    public PapyrusTabBarView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        // Tabs from an earlier object are removed first, so setting a new object never stacks a
        // second row.
        for (TextView itemView : mItemViews) {
            removeView(itemView);
        }
        mItemViews.clear();
        String items = valueForProperty("items");
        if (items != null) {
            ArrayList<String> identifiers = NSString.values(items);
            // Titles fall back to the items string itself, so without "titles" each tab shows its
            // identifier.
            ArrayList<String> titles = NSString.values(valueForProperty("titles", items));
            for (int i = 0; i < identifiers.size(); i++) {
                final String identifier = identifiers.get(i);
                TextView itemView = new TextView(getContext());
                // A "titles" list shorter than "items" leaves the remaining tabs titled by their
                // identifiers.
                itemView.setText((i < titles.size()) ? titles.get(i) : identifier);
                itemView.setGravity(Gravity.CENTER);
                // The tag holds the identifier that selectItemForIdentifier matches against.
                itemView.setTag(identifier);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        didSelectItemForIdentifier(identifier);
                    }
                });
                addView(itemView);
                mItemViews.add(itemView);
            }
        }
        // Without "selected", the empty identifier is passed, so every tab starts dimmed unless
        // one identifier is itself empty.
        selectItemForIdentifier(valueForProperty("selected", ""));
    }

    /**
     * Shows the tab as the selected one (the others dimmed) without reporting it.
     */
    public void selectItemForIdentifier(String identifier) {
        for (TextView itemView : mItemViews) {
            itemView.setSelected(itemView.getTag().equals(identifier));
            itemView.setAlpha(itemView.isSelected() ? 1.0f : 0.5f);
        }
    }

    private void didSelectItemForIdentifier(String identifier) {
        selectItemForIdentifier(identifier);
        // Climbs the whole parent chain to the nearest enclosing sbml view. With none, the tap
        // still shows as selected but is reported to nobody.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof PapyrusSbmlView) {
                PapyrusSbmlView sbmlView = (PapyrusSbmlView)parent;
                sbmlView.getDelegate().sbmlViewDidSelectItemForTabBarViewWithIdentifier(sbmlView, this, identifier);
                return;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Math.max avoids division by zero when there are no tabs. Integer division drops the
        // remainder: a width of 301 over 3 tabs gives 100 each, leaving the last pixel uncovered.
        int width = (right - left) / Math.max(1, mItemViews.size());
        int height = bottom - top;
        for (int i = 0; i < mItemViews.size(); i++) {
            TextView itemView = mItemViews.get(i);
            // Each tab is measured exactly to its slot before layout, so its centred text centres
            // within the whole cell.
            itemView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            itemView.layout(i * width, 0, (i + 1) * width, height);
        }
    }
}
