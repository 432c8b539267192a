/*
 * Declares an object view subclass whose constructor just hands context and frame up.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusSpriteView extends PapyrusObjectView {
    public PapyrusSpriteView(Context context, Rect frame) {
        super(context, frame);
    }
}
