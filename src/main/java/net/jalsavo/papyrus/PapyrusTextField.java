/*
 * An object view subclass with no behaviour of its own beyond construction.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusTextField extends PapyrusObjectView {
    public PapyrusTextField(Context context, Rect frame) {
        super(context, frame);
    }
}
