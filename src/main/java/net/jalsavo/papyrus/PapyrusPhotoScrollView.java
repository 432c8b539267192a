/*
 * Object view with nothing of its own; context and frame go straight to PapyrusObjectView.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusPhotoScrollView extends PapyrusObjectView {
    public PapyrusPhotoScrollView(Context context, Rect frame) {
        super(context, frame);
    }
}
