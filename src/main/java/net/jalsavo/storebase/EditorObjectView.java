/*
 * Lays out a vertical stack of editor blocks inside a scroll view and keeps that stack in step
 * with text editing and long-press dragging. Blocks live in mBlockArray, whose order is their
 * top-to-bottom order. Every insert or removal updates both that list and the scroll view's
 * children, then calls layoutBlocksAnimated to recompute the frames and the content size. Text
 * blocks report focus, edits and Return key input back through the delegate methods, and a Return
 * splits one block into several. A long press on a draggable block starts a drag that turns off
 * this view's gesture recognizers until the touch ends or is cancelled.
 */
package net.jalsavo.storebase;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.basekit.BKAnimator;
import net.jalsavo.papyrus.basekit.BKScrollView;
import net.jalsavo.papyrus.basekit.NSRange;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIGeometry;
import net.jalsavo.papyrus.basekit.UIGestureRecognizer;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.basekit.UILongPressGestureRecognizer;
import net.jalsavo.papyrus.basekit.UIScrollView;
import net.jalsavo.papyrus.basekit.UIScrollViewBase;
import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

public class EditorObjectView extends StoreObjectView implements EditorTextBlock.Delegate, UIScrollView.Delegate {

    /**
     * Holds every block as a subview, so block frames are in its content coordinates.
     */
    protected BKScrollView mScrollView;
    /**
     * List order is display order; layout, hit testing and drop-index lookup all walk it front to
     * back.
     */
    protected ArrayList<EditorBaseBlock> mBlockArray;
    /**
     * Set to true inside an animated layout's animation block and back to false in its completion;
     * only the animated path touches it.
     */
    protected boolean mLayoutingBlocks;
    /**
     * The text block that is currently editing, or null when none is.
     */
    protected EditorBaseBlock mResponderBlock;
    /**
     * Gap above the first block, between neighbouring blocks and below the last one.
     */
    private float mBlockSpacing;
    /**
     * Non-null while a drag is running; a second long press checks it so it cannot restart the
     * drag, and the touch end and cancel handlers check it to end the drag.
     */
    protected EditorDraggableBlock mDraggingBlock;
    protected EditorDropArea mDropArea;

    public EditorObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initAttributes() {
        super.initAttributes();
        // Created here so the list exists before setObject inserts the first block.
        mBlockArray = new ArrayList<EditorBaseBlock>();
        initLongPressRecognizer();
    }

    @Override
    public void initSubviews() {
        super.initSubviews();
        mScrollView = new BKScrollView(getContext(), getBounds());
        mScrollView.setAutoresizingMask(18);
        mScrollView.setBackgroundColor(Color.TRANSPARENT);
        mScrollView.setDelegate(this);
        // Subviews are not resized with the scroll view because layoutBlocksAnimated sets each
        // block's frame itself; clipping hides blocks that are scrolled out of view.
        mScrollView.setAutoresizesSubview(false);
        mScrollView.setClipsToBounds(true);
        addView(mScrollView);
    }

    private void initLongPressRecognizer() {
        UILongPressGestureRecognizer recognizer = new UILongPressGestureRecognizer();
        // The action is given by name, so it has to match the public
        // didLongPressWithGestureRecognizer method below.
        recognizer.addTargetWithAction(this, "didLongPressWithGestureRecognizer");
        addGestureRecognizer(recognizer);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper objectHelper) {
        super.setObject(object, objectHelper);
        // Read before the first insert, because inserting runs a layout that uses this spacing.
        mBlockSpacing = objectHelper.resolveLengthForProperty("block-spacing");

        // Each object starts with one empty text block, appended at the end and given focus.
        EditorTextBlock textBlock = new EditorTextBlock(getContext(), new Rect(0, 0, 0, 0));
        textBlock.setDelegate(this);
        textBlock.becomeFirstResponder();
        insertBlockAfterBlock(textBlock, null);
    }

    public float getBlockSpacing() {
        return mBlockSpacing;
    }

    @Override
    public void performAction(String action, PapyrusActionParams actionParams) {
        super.performAction(action, actionParams);
    }

    /**
     * Inserts after previousBlock, or at the end when it is null; if previousBlock is not in the
     * list, indexOf gives -1, so the new block goes first. The new block takes focus and the stack
     * is laid out without animation.
     */
    protected void insertBlockAfterBlock(EditorBaseBlock newBlock, EditorBaseBlock previousBlock) {
        int index;
        if (previousBlock != null) {
            index = mBlockArray.indexOf(previousBlock) + 1;
        } else {
            index = mBlockArray.size();
        }
        mBlockArray.add(index, newBlock);
        mScrollView.addView(newBlock);
        newBlock.becomeFirstResponder();
        layoutBlocksAnimated(false);
    }

    /**
     * Inserts before nextBlock, or at the front when it is null; nextBlock must be in the list,
     * otherwise indexOf gives -1 and ArrayList.add throws IndexOutOfBoundsException. Repeated
     * calls with the same nextBlock keep call order: inserting A and then B gives A, B, nextBlock.
     */
    protected void insertBlockBeforeBlock(EditorBaseBlock newBlock, EditorBaseBlock nextBlock) {
        int index;
        if (nextBlock != null) {
            index = mBlockArray.indexOf(nextBlock);
        } else {
            index = 0;
        }
        mBlockArray.add(index, newBlock);
        mScrollView.addView(newBlock);
        newBlock.becomeFirstResponder();
        layoutBlocksAnimated(false);
    }

    /**
     * Removes the block from both the view hierarchy and the list, then lays out again so the
     * blocks below it move up.
     */
    protected void removeBlock(EditorBaseBlock block) {
        block.removeFromSuperview();
        mBlockArray.remove(block);
        layoutBlocksAnimated(false);
    }

    /**
     * Stacks the blocks at full view width, each at its fitting height. With spacing 8 and heights
     * 20 and 30, the first block sits at y 8, the second at 36 (8+20+8), and the content height is
     * 74 (36+30+8).
     */
    protected void layoutBlocksAnimated(boolean animated) {
        float y = mBlockSpacing;
        float w = getBounds().width;
        for (EditorBaseBlock block : mBlockArray) {
            float h = block.getHeightThatFits();
            if (animated && block.animatesWhenLayout()) {
                // The value of y changes on each pass, so its current value is copied for the
                // animation block to read later.
                final float blockY = y;
                BKAnimator.animateWithDuration(200L, new Runnable() {
                    @Override
                    public void run() {
                        block.setFrame(new Rect(0, blockY, w, h));
                        mLayoutingBlocks = true;
                    }
                }, new RunBlock() {
                    @Override
                    public void run(Object object) {
                        mLayoutingBlocks = false;
                    }
                });
            } else {
                block.setFrame(new Rect(0, y, w, h));
            }
            y += h + mBlockSpacing;
        }

        // The inset is read before the content size is set and applied again unchanged afterwards.
        UIGeometry.UIEdgeInsets contentInset = mScrollView.getContentInset();
        mScrollView.setContentSize(new Size(getBounds().width, y));
        mScrollView.setContentInset(contentInset);
    }

    /**
     * Scrolls only when the block is not visible; its frame is already in the scroll view's
     * coordinates.
     */
    protected void ensureBlockVisible(EditorBaseBlock block, boolean animated) {
        if (!block.isVisible()) {
            mScrollView.scrollRectToVisible(block.getFrame(), animated);
        }
    }

    protected void beginDraggingBlockAtPoint(EditorDraggableBlock block, Point point) {
        // All of this view's recognizers are disabled, including the long press, so no second drag
        // can begin. endDraggingBlock, called when the touch ends, turns them back on.
        mDraggingBlock = block;
        disableGestureRecognizer();
    }

    protected void dragBlockAtPoint(Point point) {
    }

    /**
     * Clears the drag and turns all recognizers back on, undoing beginDraggingBlockAtPoint.
     */
    protected void endDraggingBlock() {
        mDraggingBlock = null;
        enableGestureRecognizer();
    }

    /**
     * After layout, block frames do not overlap, so the first frame that contains the point is the
     * only one. A non-draggable block there returns null instead of continuing the search, and so
     * does a point in a spacing gap.
     */
    protected EditorDraggableBlock getDraggableBlockAtPoint(Point point) {
        for (EditorBaseBlock block : mBlockArray) {
            if (block.getFrame().contains(point)) {
                if (block instanceof EditorDraggableBlock) {
                    return (EditorDraggableBlock) block;
                }
                break;
            }
        }
        return null;
    }

    protected void locateDropAreaAtPoint(Point point) {
    }

    protected void dismissDropArea() {
    }

    /**
     * A point in the upper half of block i gives i (before it) and a point in the lower half gives
     * i+1. A point in a gap between blocks matches no half and falls through to the size of the
     * list, which means the end.
     */
    protected int getIndexOfDropAreaAtPoint(Point point) {
        int index = 0;
        for (; index < mBlockArray.size(); ++index) {
            EditorBaseBlock block = mBlockArray.get(index);
            if (getAboveHalfRectForBlock(block).contains(point)) {
                return index;
            } else if (getBelowHalfRectForBlock(block).contains(point)) {
                return index + 1;
            }
        }
        return mBlockArray.size();
    }

    protected Rect getAboveHalfRectForBlock(EditorBaseBlock block) {
        float x = block.getFrame().x;
        float y = block.getFrame().y;
        float w = block.getBounds().width;
        // For a height of 41, the upper half runs from y to y+21 (ceil of 20.5), while the lower
        // half starts at y+20 with height 21. The halves share a strip, and
        // getIndexOfDropAreaAtPoint tests the upper half first, so the upper half wins there.
        float h = (float)Math.ceil(block.getBounds().height / 2);
        return new Rect(x, y, w, h);
    }

    protected Rect getBelowHalfRectForBlock(EditorBaseBlock block) {
        float x = block.getFrame().x;
        float y = block.getFrame().y + (float)Math.floor(block.getBounds().height / 2);
        float w = block.getBounds().width;
        float h = (float)Math.ceil(block.getBounds().height / 2);
        return new Rect(x, y, w, h);
    }

    /**
     * Returns a text block that has this view as its delegate but is not yet in the list; the
     * caller inserts it.
     */
    protected EditorTextBlock createTextBlockWithText(String text) {
        EditorTextBlock textBlock = new EditorTextBlock(getContext(), new Rect(0, 0, 0, 0));
        textBlock.setDelegate(this);
        textBlock.setText(text);
        return textBlock;
    }

    protected EditorImageBlock createImageBlockWithImage(UIImage image) {
        EditorImageBlock imageBlock = new EditorImageBlock(getContext(), new Rect(0, 0, 0, 0));
        imageBlock.setDelegate(this);
        return imageBlock;
    }

    protected void enableGestureRecognizer() {
        for (UIGestureRecognizer recognizer : getGestureRecognizers()) {
            recognizer.setEnabled(true);
        }
    }

    /**
     * Turned off when a drag begins and back on by enableGestureRecognizer when it ends.
     */
    protected void disableGestureRecognizer() {
        for (UIGestureRecognizer recognizer : getGestureRecognizers()) {
            recognizer.setEnabled(false);
        }
    }

    /**
     * Acts only in the Begin state, and only when no drag is already running.
     */
    public void didLongPressWithGestureRecognizer(UIGestureRecognizer gestureRecognizer) {
        if (gestureRecognizer.getState() == UIGestureRecognizer.State.Begin) {
            // Block frames are in the scroll view's content, so its offset is added to the point.
            Point point = gestureRecognizer.getLocationInView(mScrollView);
            point.x += mScrollView.getContentOffset().x;
            point.y += mScrollView.getContentOffset().y;
            EditorDraggableBlock block = getDraggableBlockAtPoint(point);
            if (block != null) {
                if (mDraggingBlock == null) {
                    beginDraggingBlockAtPoint(block, point);
                }
            }
        }
    }

    @Override
    public void scrollViewDidRequestToRefresh(UIScrollViewBase scrollView) {
    }

    @Override
    public View getViewForZoomingInScrollView(UIScrollViewBase scrollView) {
        return null;
    }

    @Override
    public void scrollViewDidScroll(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewWillBeginDragging(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewDidEndDecelerating(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewDidEndScrollingAnimation(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewDidZoom(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewWillBeginPulling(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewDidEndPulling(UIScrollViewBase scrollView, boolean released) {
    }

    @Override
    public void scrollViewWillBeginZooming(UIScrollViewBase scrollView, View view) {
    }

    @Override
    public void scrollViewDidEndZooming(UIScrollViewBase scrollView, View view, float scale) {
    }

    @Override
    public void scrollViewWillBeginDeceleration(UIScrollViewBase scrollView) {
    }

    @Override
    public void scrollViewDidEndDragging(UIScrollViewBase scrollView, boolean willDecelerate) {
    }

    @Override
    public void textBlockDidBeginEditing(EditorTextBlock textBlock) {
        // Scrolls the block into view with animation, then records it as the editing block.
        ensureBlockVisible(textBlock, true);
        mResponderBlock = textBlock;
    }

    @Override
    public void textBlockDidEndEditing(EditorTextBlock textBlock) {
        // Clears only when the ending block is the recorded one, so a later block's begin is not
        // wiped by an earlier block's end.
        if (mResponderBlock == textBlock) {
            mResponderBlock = null;
        }
    }

    /**
     * For inputText "ab\ncd", the loop inserts "ab" before textBlock, then the tail inserts "cd"
     * before it, giving ab, cd, textBlock; textBlock is then removed. Each insert gives focus to
     * its new block, so the last piece ends up focused. Text with no line break becomes a single
     * block that replaces the original.
     */
    @Override
    public void textBlockDidInputReturnKeyWithText(EditorTextBlock textBlock, String inputText) {
        NSRange returnKeyRange;
        // Split the text at each line break into separate blocks, in order
        while (true) {
            returnKeyRange = NSString.getRangeOfString(inputText, "\n");
            if (returnKeyRange.location == NSRange.NSNotFound) {
                break;
            }
            String substring = NSString.getSubstringToIndex(inputText, (int) returnKeyRange.location);
            EditorTextBlock newTextBlock = createTextBlockWithText(substring);
            insertBlockBeforeBlock(newTextBlock, textBlock);
            // getMax is location plus length, so the rest of the text starts just past the "\n".
            inputText = NSString.getSubstringFromIndex(inputText, (int)returnKeyRange.getMax());
        }

        // 最後のテキストを追加
        EditorTextBlock newTextBlock = createTextBlockWithText(inputText);
        insertBlockBeforeBlock(newTextBlock, textBlock);

        // 現在の編集対象は削除
        removeBlock(textBlock);

        layoutBlocksAnimated(false);
    }

    @Override
    public void textBlockDidChange(EditorTextBlock textBlock) {
        // A text edit can change the block's fitting height, so every change restacks the blocks
        // below it.
        layoutBlocksAnimated(false);
    }

    @Override
    public void blockDidRequestToLayout(EditorBaseBlock block) {
        layoutBlocksAnimated(false);
    }

    @Override
    public void touchesMoved(MotionEvent event) {
        super.touchesMoved(event);
    }

    @Override
    public void touchesEnded(MotionEvent event) {
        // Ending or cancelling the touch finishes an active drag, which turns the recognizers back
        // on.
        super.touchesEnded(event);
        if (mDraggingBlock != null) {
            endDraggingBlock();
        }
    }

    @Override
    public void touchesCancelled(MotionEvent event) {
        super.touchesCancelled(event);
        if (mDraggingBlock != null) {
            endDraggingBlock();
        }
    }
}
