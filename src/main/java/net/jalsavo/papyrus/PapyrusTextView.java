/*
 * Subclasses the object view only as its own type, with the constructor forwarded.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusTextView extends PapyrusObjectView {
    public PapyrusTextView(Context context, Rect frame) {
        super(context, frame);
    }
}
