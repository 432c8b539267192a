/*
 * A PapyrusObjectView with no members of its own beyond the frame constructor.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusWebView extends PapyrusObjectView {
    public PapyrusWebView(Context context, Rect frame) {
        super(context, frame);
    }
}
