/*
 * Adds nothing to PapyrusObjectView; its (Context, Rect) constructor lets createViewForObject
 * build it.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusEffectView extends PapyrusObjectView {
    public PapyrusEffectView(Context context, Rect frame) {
        super(context, frame);
    }
}
