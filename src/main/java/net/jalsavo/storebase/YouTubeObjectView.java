/*
 * Adds nothing to ShowcaseObjectView; its one constructor only hands the context and frame on.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class YouTubeObjectView extends ShowcaseObjectView {
    public YouTubeObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
