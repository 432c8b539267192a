/*
 * Object view whose only constructor passes the context and frame to PapyrusObjectView unchanged.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusSbmlFileView extends PapyrusObjectView {
    public PapyrusSbmlFileView(Context context, Rect frame) {
        super(context, frame);
    }
}
