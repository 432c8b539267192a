package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

/**
 * An editable multi-line text filling the view. The delegate hears when editing begins and ends,
 * may refuse each change the user types (given as the range it replaces and the new text), and
 * hears after each change; text set by setText is not reported.
 */
public class UITextView extends UIView {

    public interface Delegate {
        void textViewDidBeginEditing(UITextView textView);
        void textViewDidEndEditing(UITextView textView);
        boolean textViewShouldChangeTextInRange(UITextView textView, NSRange range, String text);
        void textViewDidChange(UITextView textView);
    }

    // Set in initSubviews, which the UIView constructor calls before field initializers here
    // would run.
    private EditText mEditText;
    private Delegate mDelegate;
    private boolean mSettingText;
    private String mTextBeforeChange;

    public UITextView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initSubviews() {
        super.initSubviews();

        mEditText = new EditText(getContext());
        mEditText.setBackground(null);
        mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        UILayoutParams params = new UILayoutParams(getBounds());
        params.autoresizingMask = 18;
        addView(mEditText, params);

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (mDelegate == null) {
                    return;
                }
                if (hasFocus) {
                    mDelegate.textViewDidBeginEditing(UITextView.this);
                }
                else {
                    mDelegate.textViewDidEndEditing(UITextView.this);
                }
            }
        });
        mEditText.setFilters(new InputFilter[] { new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (mSettingText || mDelegate == null) {
                    return null;
                }
                NSRange range = new NSRange(dstart, dend - dstart);
                if (mDelegate.textViewShouldChangeTextInRange(UITextView.this, range, source.subSequence(start, end).toString())) {
                    return null;
                }
                // Replacing the range with what it holds leaves the text as it was.
                return dest.subSequence(dstart, dend);
            }
        } });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mTextBeforeChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A refused change reaches here with the text unchanged.
                if (!mSettingText && mDelegate != null && !s.toString().equals(mTextBeforeChange)) {
                    mDelegate.textViewDidChange(UITextView.this);
                }
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setText(String text) {
        mSettingText = true;
        mEditText.setText(text);
        mSettingText = false;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setFont(UIFont font) {
        mEditText.setTypeface(font.getTypeface());
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.getPointSize());
    }

    public UIFont getFont() {
        return new UIFont(mEditText.getTypeface(), mEditText.getTextSize());
    }

    public void setTextColor(int color) {
        mEditText.setTextColor(color);
    }

    public int getTextColor() {
        return mEditText.getCurrentTextColor();
    }

    public void setTextAlignment(NSText.NSTextAlignment alignment) {
        int gravity = Gravity.START;
        if (alignment == NSText.NSTextAlignment.Left) {
            gravity = Gravity.LEFT;
        }
        mEditText.setGravity(Gravity.TOP | gravity);
    }

    /**
     * The current width and the height the whole text needs at that width.
     */
    public Size getSizeThatFits() {
        int width = (int)getBounds().width;
        mEditText.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new Size(width, mEditText.getMeasuredHeight());
    }

    /**
     * Takes the focus and shows the keyboard.
     */
    @Override
    public boolean becomeFirstResponder() {
        boolean focused = mEditText.requestFocus();
        if (focused) {
            getInputMethodManager().showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        return focused;
    }

    @Override
    public boolean resignFirstResponder() {
        // Blocked for the moment, so that Android does not hand the focus straight back.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mEditText.clearFocus();
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        getInputMethodManager().hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        return true;
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
