/*
 * Tests of how links to the app are routed: launching with a link, or handing a new intent to the
 * running main controller. Event links show a dialog and request a post URL, coupon links register
 * a coupon, app links fire an action or script in the main catalog or in an opened app, and
 * pending auth and payment requests claim their redirect. Any other link goes to the catalog's
 * link script. Results are read from dialogs, from started intents and from events recorded by
 * main.js.
 */
package net.jalsavo.storebase;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.ebsbook.mainview.MainViewController;
import net.jalsavo.papyrus.PapyrusAppDelegate;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.cloud.AuthRequest;
import net.jalsavo.papyrus.payment.PaymentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links reaching the app: at launch, or as a new intent to the running main controller. */
@RunWith(RobolectricTestRunner.class)
public class BookAppBaseDelegateTest {
    /**
     * Scheme prefix shared by every link under test.
     */
    private static final String LINK = "net.jalsavo.ebsbook://";
    /**
     * Set by each test, and used by open and events.
     */
    private ActivityController<MainViewController> mController;

    @Test
    public void eventLinkPromptsTheEventAndRequestsItsPostUrl() throws Exception {
        StringBuffer hits = new StringBuffer();
        // Local HTTP server on a free port that records each request URI and answers 204 with no
        // body. It appends from the server's own thread, which is why hits is a StringBuffer.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.append(exchange.getRequestURI());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            // Encoded so that the whole post URL, including its own query, arrives as a single
            // parameter.
            String postURL = Uri.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/seen?e=1");
            mController = AppTestSupport.launch(Uri.parse(LINK + "event/welcome?post-url=" + postURL));
            // Polls up to 50 rounds of 20 until both the request has arrived and the dialog is
            // showing, because the two happen on different threads.
            for (int i = 0; i < 50 && (hits.length() == 0 || ShadowAlertDialog.getLatestAlertDialog() == null); i++) {
                AppTestSupport.runFor(20);
            }
            assertEquals("Welcome", shadowOf(takeDialog()).getTitle());
            assertEquals("/seen?e=1", hits.toString());
        } finally {
            server.stop(0);
        }
        // A malformed link names no known event: nothing is shown.
        open("event/%ZZ?x=%");
        assertNull(takeDialog());
    }

    @Test
    public void couponLinkRegistersTheCouponOnce() {
        mController = AppTestSupport.launch((Uri)null);
        open("coupon/FREEBOOK");
        assertEquals("The coupon has been registered.", shadowOf(takeDialog()).getMessage());
        open("coupon/FREEBOOK");
        // Registering the same coupon again fails, and the server error code appears in the
        // message.
        assertEquals("The coupon could not be registered. (ERROR=409)", shadowOf(takeDialog()).getMessage());
    }

    @Test
    public void appLinkFiresActionOrScriptInMainCatalogOrInTheOpenedApp() {
        mController = AppTestSupport.launch((Uri)null);
        // Clears what launch recorded, so later checks see only the events from each link.
        events();
        open("app?action=subview&subview=news");
        assertTrue(events().contains("{\"name\":\"subview\",\"params\":{\"subview\":\"news\"}}"));
        // The path segment becomes subview, and query values arrive decoded, so "a%20b" reads "a
        // b".
        open("app/__MAIN__?script=onReceive&q=a%20b");
        assertTrue(events().contains("{\"name\":\"receive\",\"params\":{\"q\":\"a b\",\"script\":\"onReceive\",\"subview\":\"__MAIN__\"}}"));

        // The app is opened first, and then its open-url action runs, starting the dial intent
        // after the app activity.
        open("app/SampleApp?action=open-url&url=tel%3A0212");
        assertTrue(events().contains("{\"name\":\"open\",\"params\":{\"id\":\"SampleApp\"}}"));
        MainViewBaseController app = (MainViewBaseController)AppTestSupport.startNextActivity();
        assertEquals("SampleApp", app.getIdentifier());
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:0212", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void otherLinksRunTheCatalogLinkScript() {
        mController = AppTestSupport.launch(Uri.parse(LINK + "promo/x?ref=abc"));
        assertTrue(events().contains("{\"name\":\"link\",\"params\":{\"ref\":\"abc\",\"url\":\"" + LINK + "promo/x?ref=abc\"}}"));
    }

    @Test
    public void authThenPaymentRequestGetsItsRedirectFirstAndOnce() {
        mController = AppTestSupport.launch((Uri)null);
        PapyrusAppDelegate delegate = (PapyrusAppDelegate)BKAppDelegate.getSharedDelegate();
        ArrayList<Object> answers = new ArrayList<>();
        Uri redirect = Uri.parse(LINK + "auth/done");
        delegate.registerAuthRequest(new AuthRequest(redirect), answers::add);
        delegate.registerPaymentRequest(new PaymentRequest("book1", redirect), answers::add);
        events();

        // The auth request, registered first, takes the first link only, so answers holds just
        // that URL.
        open("auth/done?code=7");
        assertEquals("[" + LINK + "auth/done?code=7]", answers.toString());
        open("auth/done?tid=9");
        // The second link goes to the payment request, whose answer is the unpaid transaction
        // state, and the catalog's link script does not run.
        assertEquals(PaymentRequest.TRANSACTION_STATE_UNPAID, answers.get(1));
        assertTrue(!events().contains("\"link\""));
        // Both released: the link now goes to the catalog.
        open("auth/done");
        assertEquals(2, answers.size());
        assertTrue(events().contains("\"link\""));
    }

    /** A link to the running app, as Android hands it: paused, new intent, resumed. */
    private void open(String link) {
        mController.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + link))).resume();
        // Gives the link handling time to finish on the main thread.
        AppTestSupport.runFor(200);
    }

    /** What main.js recorded since the last call. */
    private String events() {
        return (String)mController.get().mCatalogView.getScriptContext()
                .evaluateScript("var s = JSON.stringify(events); events = []; s");
    }

    /**
     * Returns the latest dialog and resets the record, so the next call gives null unless a new
     * dialog appears.
     */
    private static AlertDialog takeDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }
}
