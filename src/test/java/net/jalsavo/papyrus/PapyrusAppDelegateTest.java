/*
 * Tests how the shared app delegate's openURL handles a URL by its scheme: tel, mailto and other
 * schemes go out as system intents, while an https URL starts an activity presented over the
 * topmost controller, holding a web view that loads the page. The dialog tests then drive that web
 * view's chrome client directly, checking JavaScript alert and confirm dialogs, a pop-up window,
 * inline full-screen video and permission requests. Each test starts from the app launched in the
 * @Before method, and presentPage must run before any chrome client call.
 */
package net.jalsavo.papyrus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.UIViewController;
import net.jalsavo.papyrus.basekit.UIWebChromeClient;
import net.jalsavo.papyrus.basekit.UIWebFullscreenView;
import net.jalsavo.papyrus.basekit.UIWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openURL by scheme, and the in-app web page it presents for http(s). */
@RunWith(RobolectricTestRunner.class)
public class PapyrusAppDelegateTest {
    /**
     * A loopback address; the tests only check the URL the web view was told to load, through
     * Robolectric's shadow.
     */
    private static final String PAGE = "https://127.0.0.1/page";
    private PapyrusAppDelegate mDelegate;

    @Before
    public void launch() {
        AppTestSupport.launch((Uri)null);
        // The shared delegate can only be read after the launch above, which is why the launch
        // comes first.
        mDelegate = (PapyrusAppDelegate)BKAppDelegate.getSharedDelegate();
    }

    @Test
    public void telMailtoAndOtherSchemesGoToTheirAgentsAndTheSystem() {
        // opened() returns the action and data of the intent that openURL started, so each
        // assertion pins both the agent and the unchanged URL: tel dials, mailto sends to, and any
        // other scheme such as geo is simply viewed.
        assertEquals(Intent.ACTION_DIAL + " tel:0212345678", opened("tel:0212345678"));
        assertEquals(Intent.ACTION_SENDTO + " mailto:reader@example.com", opened("mailto:reader@example.com"));
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=library", opened("geo:0,0?q=library"));
    }

    @Test
    public void webPageAnswersAlertAndConfirmFromItsDialogs() {
        UIWebChromeClient chrome = (UIWebChromeClient)presentPage().getWebChromeClient();
        // The result receiver does nothing; the test reads the answer back from the JsResult
        // itself.
        JsResult alertResult = new JsResult(r -> { });
        // The Java literal holds a backslash and an n, so the "Hi\nthere" expected below shows
        // that the client turns the escaped sequence into a real line break, under the title
        // "Notice".
        chrome.onJsAlert(null, PAGE, "Hi\\nthere", alertResult);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice Hi\nthere", shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
        // Pressing OK must confirm the alert, which getResult then reports as true.
        click(alert, AlertDialog.BUTTON_POSITIVE);
        assertTrue(alertResult.getResult());

        // Robolectric's JsResult records cancel() in its shadow only.
        JsResult confirmResult = new JsResult(r -> { });
        chrome.onJsConfirm(null, PAGE, "Buy?", confirmResult);
        // Cancel on a confirm is checked through the shadow, as the comment above explains.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirmResult).wasCancelled());
        // Each dialog gets a new JsResult, so the earlier answer cannot satisfy this assertion.
        chrome.onJsConfirm(null, PAGE, "Buy?", confirmResult = new JsResult(r -> { }));
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmResult.getResult());

        // Back or a tap outside answers an alert as OK and a confirm as Cancel.
        chrome.onJsAlert(null, PAGE, "Hi", alertResult = new JsResult(r -> { }));
        // cancel() stands for the back key or a tap outside, which fires the dialog's cancel path
        // rather than a button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        chrome.onJsConfirm(null, PAGE, "Buy?", confirmResult = new JsResult(r -> { }));
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The cancel handlers run only after the app has run a little, so they are read after
        // runFor(50).
        AppTestSupport.runFor(50);
        assertEquals("true true", alertResult.getResult() + " " + shadowOf(confirmResult).wasCancelled());
    }

    @Test
    public void webPagePopupFullscreenAndProtectedMedia() {
        UIWebView webView = presentPage();
        UIWebChromeClient chrome = (UIWebChromeClient)webView.getWebChromeClient();

        // A pop-up window opens in a dialog and closes from its script.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // The Message targets a main-looper handler and carries the transport; the client is
        // expected to place the new web view in the transport, which the next assertion checks.
        chrome.onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing() && transport.getWebView() instanceof UIWebView);
        ((UIWebView)transport.getWebView()).getWebChromeClient().onCloseWindow(transport.getWebView());
        // Closing from the pop-up's own chrome client has to dismiss the dialog that holds it.
        assertFalse(popup.isShowing());

        // Inline full-screen video covers the web view; back leaves it.
        boolean[] hidden = { false };
        // With inline full screen, the custom view is added next to the web view in the same
        // parent, as the next check shows.
        webView.setFullscreenInline(true);
        ViewGroup parent = (ViewGroup)webView.getParent();
        chrome.onShowCustomView(new View(webView.getContext()), () -> hidden[0] = true);
        // The full-screen view must sit right after the web view among the parent's children.
        assertTrue(parent.getChildAt(parent.indexOfChild(webView) + 1) instanceof UIWebFullscreenView);
        // The back press is consumed, returning true, and it calls the custom view's callback,
        // which sets hidden[0].
        assertTrue(webView.handleBackPressed(true) && hidden[0]);
        chrome.onHideCustomView();
        // After hiding, only the web view is left in its parent, so no full-screen view stays
        // behind.
        assertEquals(1, parent.getChildCount());

        // Protected media alone is granted.
        String[][] granted = { null };
        // The request asks for both video capture and protected media; only the protected media id
        // may be passed to grant().
        chrome.onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return null; }
            @Override public String[] getResources() { return new String[] { RESOURCE_VIDEO_CAPTURE, RESOURCE_PROTECTED_MEDIA_ID }; }
            @Override public void grant(String[] resources) { granted[0] = resources; }
            @Override public void deny() { }
        });
        assertArrayEquals(new String[] { PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID }, granted[0]);
    }

    /** openURL(https) presents the web page over the topmost controller. */
    private UIWebView presentPage() {
        // The topmost controller is read before openURL, because afterwards the new web page would
        // be topmost.
        UIViewController main = UIViewController.getTopmostViewController();
        mDelegate.openURL(Uri.parse(PAGE));
        // The activity that openURL started is driven here, and it must be presented by the
        // controller that was topmost before.
        Activity web = AppTestSupport.startNextActivity();
        assertSame(web, main.getPresentedViewController());
        View view = web.findViewById(android.R.id.content);
        // Follows the first child of each group down from the content view until a UIWebView is
        // found, so the web view has to lie on that first-child chain, or the cast throws.
        while (!(view instanceof UIWebView)) {
            view = ((ViewGroup)view).getChildAt(0);
        }
        assertEquals(PAGE, shadowOf((WebView)view).getLastLoadedUrl());
        return (UIWebView)view;
    }

    private String opened(String url) {
        mDelegate.openURL(Uri.parse(url));
        // getNextStartedActivity takes the next intent the application started; if openURL started
        // none, it returns null and the test fails on the next line.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's click handler may post the answer and the dismissal, so the app runs 50 ms
        // before any assertion.
        AppTestSupport.runFor(50);
    }
}
