/*
 * A ShowcaseObjectView that only passes its constructor arguments up, so it behaves exactly like
 * it.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class MarksObjectView extends ShowcaseObjectView {
    public MarksObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
