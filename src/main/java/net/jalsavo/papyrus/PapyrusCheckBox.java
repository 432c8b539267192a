/*
 * Adds nothing to PapyrusObjectView; its (Context, Rect) constructor lets createViewForObject
 * build it.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusCheckBox extends PapyrusObjectView {
    public PapyrusCheckBox(Context context, Rect frame) {
        super(context, frame);
    }
}
