/*
 * Object view adding no members; its constructor hands the context and frame to PapyrusObjectView.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusSbmlListView extends PapyrusObjectView {
    public PapyrusSbmlListView(Context context, Rect frame) {
        super(context, frame);
    }
}
