package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * An empty area of a page that other views are put into (the main catalog's "container").
 */
public class PapyrusBlankView extends PapyrusObjectView {
    public PapyrusBlankView(Context context, Rect frame) {
        super(context, frame);
    }
}
