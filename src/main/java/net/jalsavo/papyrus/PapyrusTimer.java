/*
 * An object view subclass whose constructor simply forwards to the superclass.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusTimer extends PapyrusObjectView {
    public PapyrusTimer(Context context, Rect frame) {
        super(context, frame);
    }
}
