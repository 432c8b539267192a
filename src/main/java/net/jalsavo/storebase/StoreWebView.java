/*
 * Adds nothing to StoreObjectView; its constructor only hands on the context and frame.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class StoreWebView extends StoreObjectView {
    public StoreWebView(Context context, Rect frame) {
        super(context, frame);
    }
}
