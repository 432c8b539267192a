/*
 * Wraps a UITextView as an editor block and forwards its editing events to an
 * EditorTextBlock.Delegate. Text, font, colour and focus pass straight through to the text view,
 * and the height used for layout is the text view's fitting height. Input that contains a line
 * break is never applied to the text view; the whole resulting text goes to the delegate instead,
 * and the delegate can split it into new blocks.
 */
package net.jalsavo.storebase;

import android.content.Context;
import android.graphics.Color;

import net.jalsavo.papyrus.basekit.NSRange;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSText;
import net.jalsavo.papyrus.basekit.UIFont;
import net.jalsavo.papyrus.basekit.UITextView;
import net.jalsavo.papyrus.sbml.Rect;

public class EditorTextBlock extends EditorBaseBlock implements UITextView.Delegate {
    protected UITextView mTextView;

    /**
     * Extends the base block delegate with focus, change and Return-key callbacks.
     */
    public interface Delegate extends EditorBaseBlock.Delegate {
        void textBlockDidBeginEditing(EditorTextBlock textBlock);
        void textBlockDidEndEditing(EditorTextBlock textBlock);
        void textBlockDidInputReturnKeyWithText(EditorTextBlock textBlock, String candidateText);
        void textBlockDidChange(EditorTextBlock textBlock);
    }

    public EditorTextBlock(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initAttributes() {
        super.initAttributes();
    }

    @Override
    public void initSubviews() {
        super.initSubviews();

        mTextView = new UITextView(getContext(), getBounds());
        mTextView.setAutoresizingMask(18);
        mTextView.setBackgroundColor(Color.TRANSPARENT);
        mTextView.setTextAlignment(NSText.NSTextAlignment.Left);
        mTextView.setDelegate(this);
        addView(mTextView);
    }

    public void setDelegate(EditorTextBlock.Delegate delegate) {
        super.setDelegate(delegate);
    }

    @Override
    public EditorTextBlock.Delegate getDelegate() {
        // Casts the stored delegate. The callbacks below call it with no null check, so a delegate
        // must be set before the text view can send events.
        return (EditorTextBlock.Delegate)super.getDelegate();
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setFont(UIFont font) {
        mTextView.setFont(font);
    }

    public UIFont getFont() {
        return mTextView.getFont();
    }

    public void setTextColor(int textColor) {
        mTextView.setTextColor(textColor);
    }

    public int getTextColor() {
        return mTextView.getTextColor();
    }

    @Override
    public float getHeightThatFits() {
        // The block's height in the stack comes from the text view's fitting size.
        return mTextView.getSizeThatFits().height;
    }

    @Override
    public boolean becomeFirstResponder() {
        // Focus requests go to the inner text view, which is the part that edits.
        return mTextView.becomeFirstResponder();
    }

    @Override
    public boolean resignFirstResponder() {
        return mTextView.resignFirstResponder();
    }

    @Override
    public void textViewDidBeginEditing(UITextView textView) {
        getDelegate().textBlockDidBeginEditing(this);
    }

    @Override
    public void textViewDidEndEditing(UITextView textView) {
        getDelegate().textBlockDidEndEditing(this);
    }

    @Override
    public boolean textViewShouldChangeTextInRange(UITextView textView, NSRange range, String string) {
        if (string.contains("\n")) {
            String text = NSString.getStringByReplacingCharactersInRange(textView.getText().toString(), range, string);
            getDelegate().textBlockDidInputReturnKeyWithText(this, text);
            return false;
        } else if (string.equals("") && range.length == 0) {
            return false;
        }
        return true;
    }

    @Override
    public void textViewDidChange(UITextView textView) {
        // Each accepted change notifies the delegate so it can lay out again.
        getDelegate().textBlockDidChange(this);
    }
}
