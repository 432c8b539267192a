/*
 * Only forwards context and frame to PapyrusObjectView; all behaviour comes from that class.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusWebtoonView extends PapyrusObjectView {
    public PapyrusWebtoonView(Context context, Rect frame) {
        super(context, frame);
    }
}
