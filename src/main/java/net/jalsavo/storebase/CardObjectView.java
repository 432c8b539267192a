/*
 * Passes its context and frame straight to StoreObjectView, adding no behaviour.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class CardObjectView extends StoreObjectView {
    public CardObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
