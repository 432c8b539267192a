/*
 * A StoreObjectView with only a constructor, so all its behaviour comes from StoreObjectView.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PanesObjectView extends StoreObjectView {
    public PanesObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
