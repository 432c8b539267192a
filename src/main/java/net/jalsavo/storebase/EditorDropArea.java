/*
 * Drop-area block that adds no behaviour beyond passing context and frame to EditorBaseBlock.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class EditorDropArea extends EditorBaseBlock
{
    public EditorDropArea(Context context, Rect frame)
    {
        super(context, frame);
    }
}
