/*
 * A ShowcaseObjectView subclass with nothing of its own beyond passing context and frame upward.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PodcastJukeboxView extends ShowcaseObjectView {
    public PodcastJukeboxView(Context context, Rect frame) {
        super(context, frame);
    }
}
