/*
 * Adds nothing to PapyrusObjectView; its one constructor passes the context and frame up.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusVideoView extends PapyrusObjectView {
    public PapyrusVideoView(Context context, Rect frame) {
        super(context, frame);
    }
}
