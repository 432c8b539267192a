/*
 * Robolectric tests of the shared app delegate's user-facing output: alerts, prompts and toasts,
 * plus the clipboard and the image cache. Each test launches the main controller through the
 * support helpers, calls the delegate, and then reads the result back from Robolectric's shadows.
 * Message text is passed with a literal backslash-n, and the checks expect a real line break, so
 * the delegate turns escaped newlines into line breaks.
 */
package net.jalsavo.papyrus.basekit;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.os.*;

import java.io.File;
import java.util.*;

import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.PapyrusResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static android.content.DialogInterface.*;
import static net.jalsavo.ebsbook.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BKAppDelegateTest {

    /**
     * Runs pending main-looper work through runFor(20) so that a dialog posted by the delegate
     * gets shown, then returns the latest dialog Robolectric recorded.
     */
    private static AlertDialog shown() {
        runFor(20);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertAndToastShowOverTheTopmostController() {
        ((MainViewController)launch((Uri)null).get()).openAppForIdentifier("SampleApp");
        Object app = startNextActivity();
        int[] handled = new int[1];
        // Counts each message the delegate sends. The callback always returns true, because the
        // pre-increment makes the count at least 1, so each message is marked as handled.
        var handler = new Handler(Looper.getMainLooper(), message -> ++handled[0] > 0);
        var delegate = BKAppDelegate.getSharedDelegate();
        delegate.alertMessageWithHandler("Saved\\nto shelf", handler);
        AlertDialog alert = shown();
        // The dialog's base context is the app activity started above, not the main controller, so
        // the alert is placed on the topmost controller.
        assertSame(app, ((ContextWrapper)alert.getContext()).getBaseContext());
        assertEquals("Notice|Saved\nto shelf", shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage());
        // Cancelling sends nothing to the handler, which is why the count is still 0 after the
        // second alert appears.
        alert.cancel();
        delegate.alertMessageWithHandler("Again", handler);
        alert = shown();
        assertEquals(0, handled[0]);
        // Only the positive button delivers the handler message, and it arrives once the looper
        // runs, so the count reads 1 after runFor.
        alert.getButton(BUTTON_POSITIVE).performClick();
        delegate.showMessage("Copied\\nlink");
        runFor(20);
        assertEquals(1, handled[0]);
        assertEquals("Copied\nlink", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptNumbersButtonsCancelFirstAndReportsTheClick() {
        launch((Uri)null);
        var clicks = new ArrayList<String>();
        // Records each click as "number:index" so the test can check how dialog buttons map to
        // indexes.
        BKAppDelegate delegate = new BKAppDelegate() {
            @Override
            protected void didClickButtonAtIndex(int buttonIndex, int number) {
                clicks.add(number + ":" + buttonIndex);
            }
        };
        // The first three prompts have a cancel title and the last two have none. With cancel
        // present, negative, positive and neutral give 0, 1 and 2. Without it, positive and
        // neutral shift down to 0 and 1.
        for (int button : new int[] { BUTTON_NEGATIVE, BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE, BUTTON_NEUTRAL }) {
            delegate.promptMessageWithNumber(clicks.size(), "Rate", "Like it?\\nSay so.", clicks.size() < 3 ? "No" : null, "Yes", "Later");
            AlertDialog prompt = shown();
            assertEquals("Like it?\nSay so.", shadowOf(prompt).getMessage());
            assertFalse(shadowOf(prompt).isCancelable());
            prompt.getButton(button).performClick();
            runFor(20);
        }
        assertEquals("[0:0, 1:1, 2:2, 3:0, 4:1]", clicks.toString());
    }

    @Test
    public void clipboardHoldsPlainTextAndImageUrlsAreKeptByMd5() {
        launch((Uri)null);
        var clipboard = (ClipboardManager)BaseKit.getSystemService(Context.CLIPBOARD_SERVICE);
        UIPasteboard.setString("ISBN 978-89");
        assertEquals("ISBN 978-89", UIPasteboard.getString());
        assertEquals("text/plain", clipboard.getPrimaryClipDescription().getMimeType(0));
        clipboard.setPrimaryClip(ClipData.newHtmlText(null, "bold", "<b>bold</b>"));
        // A clip holding HTML rather than plain text reads back from the pasteboard as an empty
        // string.
        assertEquals("", UIPasteboard.getString());

        var data = UIApplication.getSharedApplication().getCacheDir();
        // The loader returns an image for the URL only after the cache directory named by this
        // fixed hex string exists under images.
        assertTrue(new File(data, "images/dbcb342923177d954624876ad12b17e2").mkdirs());
        assertNotNull(new PapyrusResourceLoader(null, data.getPath()).selectImageNamed("http://127.0.0.1/cover.png", false, false));
    }
}
