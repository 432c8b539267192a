/*
 * Image block built on the draggable block, adding nothing beyond forwarding context and frame.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

public class EditorImageBlock extends EditorDraggableBlock
{
    public EditorImageBlock(Context context, Rect frame)
    {
        super(context, frame);
    }
}
