/*
 * A store page object view that adds nothing to StoreObjectView and is built only from a frame.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class StoreChartView extends StoreObjectView {
    public StoreChartView(Context context, Rect frame) {
        super(context, frame);
    }
}
