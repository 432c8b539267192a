/*
 * Shows a web page inside the main controller. MainViewController builds it reflectively through
 * the (MainViewBaseController) constructor, calls loadURL, then presents it. Each method finds the
 * UIWebView afresh by R.id.web_view in the "webview_controller" layout.
 */
package net.jalsavo.bookapp.webview;

import android.net.Uri;

import net.jalsavo.papyrus.R;
import net.jalsavo.papyrus.basekit.UIWebView;
import net.jalsavo.storebase.MainViewBaseController;
import net.jalsavo.storebase.StoreViewBaseController;

/**
 * Shows a web page inside the main controller (layout "webview_controller"). Back goes back in
 * the page's history first.
 */
public class WebViewController extends StoreViewBaseController {

    /**
     * MainViewController looks up exactly this constructor signature by reflection, so changing it
     * makes "open-web" throw IllegalStateException.
     */
    public WebViewController(MainViewBaseController mainController) {
        super(mainController);
    }

    @Override
    protected String getXmlName() {
        return "webview_controller";
    }

    public void loadURL(Uri url) {
        getWebView().loadUrl(url.toString());
    }

    @Override
    public boolean handleBackPressed() {
        return getWebView().handleBackPressed(true);
    }

    @Override
    public void release() {
        super.release();
        getWebView().release();
    }

    private UIWebView getWebView() {
        return (UIWebView)getView().findViewById(R.id.web_view);
    }
}
