package net.jalsavo.papyrus.basekit;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.PapyrusResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Alerts, prompts and toasts; clipboard and MD5 hashes. */
@RunWith(RobolectricTestRunner.class)
public class BKAppDelegateTest {

    private static AlertDialog shown() {
        AppTestSupport.runFor(20);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertAndToastShowOverTheTopmostController() {
        MainViewController main = AppTestSupport.launch((Uri)null).get();
        main.openAppForIdentifier("SampleApp");
        Object app = AppTestSupport.startNextActivity();
        int[] handled = new int[1];
        Handler handler = new Handler(Looper.getMainLooper(), message -> ++handled[0] > 0);
        BKAppDelegate delegate = BKAppDelegate.getSharedDelegate();

        delegate.alertMessageWithHandler("Saved.\\nSee your shelf.", handler);
        AlertDialog alert = shown();
        assertSame(app, ((ContextWrapper)alert.getContext()).getBaseContext());
        assertEquals("Notice|Saved.\nSee your shelf.", shadowOf(alert).getTitle() + "|" + shadowOf(alert).getMessage());
        alert.cancel();
        delegate.alertMessageWithHandler("Again", handler);
        AlertDialog again = shown();
        assertEquals(0, handled[0]);
        again.getButton(BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(20);
        assertEquals(1, handled[0]);

        delegate.showMessage("Copied\\nto clipboard");
        AppTestSupport.runFor(20);
        assertEquals("Copied\nto clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promptNumbersButtonsCancelFirstAndReportsTheClick() {
        AppTestSupport.launch((Uri)null);
        ArrayList<String> clicks = new ArrayList<>();
        BKAppDelegate delegate = new BKAppDelegate() {
            @Override
            protected void didClickButtonAtIndex(int buttonIndex, int number) {
                clicks.add(number + ":" + buttonIndex);
            }
        };
        for (int button : new int[] { BUTTON_NEGATIVE, BUTTON_POSITIVE, BUTTON_NEUTRAL }) {
            delegate.promptMessageWithNumber(7, "Rate", "Like it?\\nTell us.", "No", "Yes", "Later");
            AlertDialog prompt = shown();
            assertEquals("Like it?\nTell us.", shadowOf(prompt).getMessage());
            assertFalse(shadowOf(prompt).isCancelable());
            prompt.getButton(button).performClick();
            AppTestSupport.runFor(20);
            assertFalse(prompt.isShowing());
        }
        for (int button : new int[] { BUTTON_POSITIVE, BUTTON_NEUTRAL }) {
            delegate.promptMessageWithNumber(8, "Rate", "", null, "Yes", "Later");
            shown().getButton(button).performClick();
            AppTestSupport.runFor(20);
        }
        assertEquals("[7:0, 7:1, 7:2, 8:0, 8:1]", clicks.toString());
    }

    @Test
    public void clipboardHoldsPlainTextAndHashesAreMd5() {
        AppTestSupport.launch((Uri)null);
        ClipboardManager clipboard = (ClipboardManager)UIApplication.getSharedApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        UIPasteboard.setString("ISBN 978-89");
        assertEquals("ISBN 978-89", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clipboard.setPrimaryClip(ClipData.newHtmlText(null, "bold", "<b>bold</b>"));
        assertEquals("", UIPasteboard.getString());
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "from another app"));
        assertEquals("from another app", UIPasteboard.getString());

        // A downloaded image is kept under the MD5 of its URL.
        File data = new File(UIApplication.getSharedApplication().getCacheDir(), "md5");
        String url = "http://127.0.0.1/cover.png";
        PapyrusResourceLoader loader = new PapyrusResourceLoader(null, data.getPath());
        assertNull(loader.selectImageNamed(url, false, false));
        new File(data, "images").mkdirs();
        assertTrue(new File(data, "images/dbcb342923177d954624876ad12b17e2").mkdir());
        assertNotNull(loader.selectImageNamed(url, false, false));

        // A digest resets the hash.
        BKHash hash = BKHash.getHashWithAlgorithm(BKHash.BKHashAlgorithm.MD5);
        hash.updateString("a");
        hash.digest();
        hash.updateData("abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", String.format("%032x", new BigInteger(1, hash.digest())));
    }
}
