/*
 * Adds nothing to StoreObjectView; its one constructor only hands the context and frame on.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class WidgetObjectView extends StoreObjectView {
    public WidgetObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
