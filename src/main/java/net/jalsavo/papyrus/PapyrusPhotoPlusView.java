/*
 * Object view adding no state or behaviour; PapyrusObjectView handles the context and frame.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusPhotoPlusView extends PapyrusObjectView {
    public PapyrusPhotoPlusView(Context context, Rect frame) {
        super(context, frame);
    }
}
