/*
 * Passes its context and frame straight to ShowcaseObjectView, adding no behaviour.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class CouponsObjectView extends ShowcaseObjectView {
    public CouponsObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
