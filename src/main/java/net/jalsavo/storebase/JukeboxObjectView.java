/*
 * Passes its context and frame straight to ShowcaseObjectView, adding no behaviour.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class JukeboxObjectView extends ShowcaseObjectView {
    public JukeboxObjectView(Context context, Rect frame) {
        super(context, frame);
    }
}
