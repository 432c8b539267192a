/*
 * Object view with no state of its own; context and frame go to PapyrusObjectView.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusQrCodeView extends PapyrusObjectView {
    public PapyrusQrCodeView(Context context, Rect frame) {
        super(context, frame);
    }
}
