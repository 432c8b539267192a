/*
 * Only hands its context and frame to PapyrusObjectView and inherits all its behaviour.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusVimeoView extends PapyrusObjectView {
    public PapyrusVimeoView(Context context, Rect frame) {
        super(context, frame);
    }
}
