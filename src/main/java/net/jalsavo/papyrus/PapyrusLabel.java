package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class PapyrusLabel extends PapyrusObjectView {
    public PapyrusLabel(Context context, Rect frame) {
        super(context, frame);
    }
}
