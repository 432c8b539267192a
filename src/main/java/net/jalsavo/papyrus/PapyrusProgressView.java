/*
 * Object view whose only constructor forwards the context and frame to PapyrusObjectView
 * unchanged.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusProgressView extends PapyrusObjectView {
    public PapyrusProgressView(Context context, Rect frame) {
        super(context, frame);
    }
}
