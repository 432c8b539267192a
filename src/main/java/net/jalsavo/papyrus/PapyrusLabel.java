/*
 * Shows an object's text in a child TextView that fills the label's bounds; the TextView is made
 * on the first setObject and reused on later ones.
 */
package net.jalsavo.papyrus;

import android.content.Context;
import android.widget.TextView;

import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.sbml.Rect;

/**
 * A text: "text" ("\n" breaks lines), "text-color" ("#RRGGBB") and "font-size".
 */
public class PapyrusLabel extends PapyrusObjectView {
    private TextView mTextView;

    public PapyrusLabel(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);
        // On a later setObject the same TextView is reused, so an absent "text-color" or
        // "font-size" keeps the earlier value, while absent "text" clears the label.
        if (mTextView == null) {
            mTextView = new TextView(getContext());
            UILayoutParams params = new UILayoutParams(getBounds());
            params.autoresizingMask = 18;
            addView(mTextView, params);
        }
        setText(NSString.getStringByUnescapingNewline(valueForProperty("text", "")));
        String textColor = valueForProperty("text-color");
        if (textColor != null) {
            mTextView.setTextColor(PapyrusObject.intForValue(textColor));
        }
        String fontSize = valueForProperty("font-size");
        if (fontSize != null) {
            mTextView.setTextSize(PapyrusObject.floatForValue(fontSize));
        }
    }

    /**
     * Needs setObject to have run first, since that is where mTextView is made.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }
}
