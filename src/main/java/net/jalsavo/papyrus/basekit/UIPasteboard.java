/*
 * Reads and writes plain text on the system clipboard, which it obtains through BaseKit's
 * system-service lookup. setString replaces the primary clip with an unlabeled plain-text item.
 * getString returns the first item's text only when the primary clip is described as plain text,
 * and returns an empty string otherwise.
 */
package net.jalsavo.papyrus.basekit;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

//-----------------------------
// UIPasteboard
//-----------------------------

public class UIPasteboard {

	public static void setString(String text) {
	    ClipboardManager clipboard = (ClipboardManager) BaseKit.getSystemService(Context.CLIPBOARD_SERVICE);
	    ClipData clip = ClipData.newPlainText(null, text);
	    clipboard.setPrimaryClip(clip);
	}
	
	public static String getString() {
	    ClipboardManager clipboard = (ClipboardManager) BaseKit.getSystemService(Context.CLIPBOARD_SERVICE);
	    if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
	    	ClipData clip = clipboard.getPrimaryClip();
	    	if (clip.getItemCount() > 0) {
	        	// coerceToText uses the main activity as its Context to turn the first item into
	        	// text.
	        	CharSequence text = clip.getItemAt(0).coerceToText(BaseKit.getMainActivity());
	        	if (text != null) {
	        		return text.toString();
	        	}
	    	}
	    }
	    return "";
	}
}
