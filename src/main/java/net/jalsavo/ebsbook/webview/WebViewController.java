/*
 * Web view controller for this app that hands its root controller to the base class and keeps the
 * inherited layout.
 */
package net.jalsavo.ebsbook.webview;

import net.jalsavo.storebase.MainViewBaseController;

public class WebViewController extends net.jalsavo.bookapp.webview.WebViewController {
    public WebViewController(MainViewBaseController rootController) {
        super(rootController);
    }

    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
