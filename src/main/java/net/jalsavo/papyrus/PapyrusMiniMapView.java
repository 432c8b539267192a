/*
 * Adds nothing to PapyrusObjectView; its (Context, Rect) constructor lets createViewForObject
 * build it.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusMiniMapView extends PapyrusObjectView {
    public PapyrusMiniMapView(Context context, Rect frame) {
        super(context, frame);
    }
}
