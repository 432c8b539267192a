/*
 * Adds nothing to ShowcaseObjectView; it only gives that view a separate type.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class StatisticsChartView extends ShowcaseObjectView {
    public StatisticsChartView(Context context, Rect frame) {
        super(context, frame);
    }
}
