package net.jalsavo.papyrus.basekit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Presents a web page in the app: the intent handed to UIViewController.presentViewController,
 * which opens a WebActivity showing the URL in a UIWebView over the whole screen.
 */
public class UIWebViewController extends Intent {

    public UIWebViewController(Uri url) {
        super(Intent.ACTION_VIEW, url, UIApplication.getSharedApplication(), WebActivity.class);
    }

    /**
     * The presented controller. Back goes back in the page (or leaves full-screen video) before
     * it dismisses the controller.
     */
    public static class WebActivity extends UIViewController {
        private UIWebView mWebView;

        @Override
        protected void loadView(Bundle savedInstanceState) {
            UIView view = new UIView(this);
            mWebView = new UIWebView(this);
            UIView.UILayoutParams params = new UIView.UILayoutParams(view.getBounds());
            params.autoresizingMask = 18;
            view.addView(mWebView, params);
            setContentView(view);

            mWebView.loadUrl(getIntent().getDataString());
        }

        @Override
        protected boolean handleBackPressed(boolean released) {
            return mWebView.handleBackPressed(released);
        }

        @Override
        public void release() {
            super.release();
            mWebView.release();
        }
    }
}
