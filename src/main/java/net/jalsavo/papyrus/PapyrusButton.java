/*
 * Adds nothing to PapyrusObjectView; its (Context, Rect) constructor suits createViewForObject's
 * reflection.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusButton extends PapyrusObjectView {
    public PapyrusButton(Context context, Rect frame) {
        super(context, frame);
    }
}
