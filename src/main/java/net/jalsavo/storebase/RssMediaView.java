/*
 * A ShowcaseObjectView with only a constructor, so it behaves exactly as its base class.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class RssMediaView extends ShowcaseObjectView {
    public RssMediaView(Context context, Rect frame) {
        super(context, frame);
    }
}
