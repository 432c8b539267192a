/*
 * A ShowcaseObjectView with only a constructor, so it lists showcase units exactly as the base
 * class does.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class ReadingsObjectView extends ShowcaseObjectView {
    public ReadingsObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
