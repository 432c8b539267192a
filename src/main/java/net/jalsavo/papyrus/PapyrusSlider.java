/*
 * An object view type adding nothing but a pass-through constructor.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusSlider extends PapyrusObjectView {
    public PapyrusSlider(Context context, Rect frame) {
        super(context, frame);
    }
}
