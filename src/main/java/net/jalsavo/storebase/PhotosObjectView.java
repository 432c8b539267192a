/*
 * A ShowcaseObjectView that only passes its constructor arguments up, so it behaves exactly like
 * it.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PhotosObjectView extends ShowcaseObjectView {
    public PhotosObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
