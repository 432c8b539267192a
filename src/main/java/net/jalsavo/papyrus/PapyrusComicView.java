/*
 * Adds nothing to PapyrusObjectView; its (Context, Rect) constructor lets createViewForObject
 * build it.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusComicView extends PapyrusObjectView {
    public PapyrusComicView(Context context, Rect frame) {
        super(context, frame);
    }
}
