/*
 * Base view for editor blocks, holding an optional delegate that the block can ask for a new
 * layout. By default a block does not animate its layout and reports a fitting height of zero.
 */
package net.jalsavo.storebase;

import android.content.Context;

import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.sbml.Rect;

public class EditorBaseBlock extends BKView
{
    public static interface Delegate
    {
        public void blockDidRequestToLayout(EditorBaseBlock block);
    }

    private Delegate mDelegate;

    public EditorBaseBlock(Context context, Rect frame)
    {
        super(context, frame);
    }

    public void setDelegate(Delegate delegate)
    {
        mDelegate = delegate;
    }

    public Delegate getDelegate()
    {
        return mDelegate;
    }

    public boolean animatesWhenLayout()
    {
        return false;
    }

    public float getHeightThatFits()
    {
        return 0.f;
    }
}
