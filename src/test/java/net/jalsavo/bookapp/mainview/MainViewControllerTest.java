/*
 * Robolectric tests that drive the book app from its main screen, launching through AppTestSupport
 * and checking objects of the catalog page by their identifiers and texts. The first test taps six
 * identifiers in turn, checks the activity each one starts and its title, then counts the open
 * events the catalog's script recorded. The second test launches with a link that opens a web page
 * over the main page, then presses back and expects the web view gone and the main page's title
 * shown again.
 */
package net.jalsavo.bookapp.mainview;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.basekit.UIWebView;
import net.jalsavo.storebase.StoreBaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The book app's own screens: the book screens opened from the main page, and web pages. */
@RunWith(RobolectricTestRunner.class)
public class MainViewControllerTest {

    /**
     * Looks up the object by its page identifier on the activity's catalog view and reads its
     * first child as a TextView, so it assumes that child is one.
     */
    private static String text(Activity activity, String id) {
        StoreBaseView catalogView = (StoreBaseView)activity.findViewById(R.id.catalog_view);
        return ((TextView)catalogView.getObjectViewForIdentifier(id).getChildAt(0)).getText().toString();
    }

    @Test
    public void eachBookScreenShowsItsContentsFirstPage() {
        Activity main = AppTestSupport.launch((Uri)null).get();
        String[][] screens = {
            {"open-book", "BookViewController", "A Small Book"},
            {"open-article", "ArticleViewController", "A Short Article"},
            {"open-audiobook", "AudioBookViewController", "An Audio Book"},
            {"open-comic", "ComicViewController", "A Comic"},
            {"open-story", "StoryViewController", "A Story"},
            {"open-webtoon", "WebtoonViewController", "A Webtoon"},
        };
        // Each tap's started activity is built and run before the next tap, so the screens are
        // checked one at a time in the table's order.
        for (String[] screen : screens) {
            AppTestSupport.tap(main, screen[0]);
            Activity book = AppTestSupport.startNextActivity();
            assertEquals("net.jalsavo.ebsbook.bookview." + screen[1], book.getClass().getName());
            assertEquals(screen[2], text(book, "title"));
        }
        String events = AppTestSupport.catalogEvents(main);
        // Splitting with limit -1 keeps trailing pieces, so n matches give n+1 pieces; six taps
        // must give seven, and the events text is the failure message.
        assertEquals(events, 6, events.split("\"name\":\"open\"", -1).length - 1);
        assertEquals(events, true, events.contains("{\"name\":\"open\",\"params\":{\"id\":\"SampleWebtoon\"}}"));
    }

    @Test
    public void webControllerShowsPageInsideMainControllerUntilBack() {
        Activity main = AppTestSupport.launch(Uri.parse("net.jalsavo.ebsbook://app?action=open-web&url=http%3A%2F%2F127.0.0.1%2Fpage.html")).get();
        UIWebView webView = (UIWebView)main.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/page.html", shadowOf(webView).getLastLoadedUrl());
        // placed over the main page at its size (Robolectric's WebView itself takes no frame)
        View page = main.findViewById(R.id.catalog_view);
        // Both sizes are compared as one string so that a failure shows width and height together.
        assertEquals(page.getWidth() + "x" + page.getHeight(), (int)webView.getFrame().width + "x" + (int)webView.getFrame().height);
        main.onBackPressed();
        assertNull(main.findViewById(R.id.web_view));
        assertEquals("EBS Book", text(main, "title"));
    }
}
