package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A web view with scripts, DOM storage and pop-up windows enabled. Links load in the view itself,
 * and its chrome client is a UIWebChromeClient (JS dialogs, pop-ups, full-screen video).
 * Full-screen video covers the view when fullscreenInline, otherwise the whole screen in the
 * fullscreen orientations (UIKit's orientation mask).
 */
public class UIWebView extends WebView implements UIViewBase {
    private boolean mFullscreenInline;
    private int mFullscreenOrientations = UIApplication.UIInterfaceOrientationMaskAll;

    public UIWebView(Context context) {
        super(context);
        configure();
    }

    public UIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private void configure() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without these, window.open never reaches UIWebChromeClient.onCreateWindow.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new UIWebChromeClient(this));
    }

    public void setFullscreenInline(boolean inline) {
        mFullscreenInline = inline;
    }

    public boolean isFullscreenInline() {
        return mFullscreenInline;
    }

    public int getFullscreenOrientations() {
        return mFullscreenOrientations;
    }

    /**
     * Called by the chrome client once full-screen video is shown; subclasses react here.
     */
    public void didBeginFullscreen() {
    }

    /**
     * Called by the chrome client once full-screen video is hidden again.
     */
    public void didEndFullscreen() {
    }

    @Override
    public void setFrame(Rect frame) {
        if (UIAnimation.isReadyToAnimate()) {
            UIAnimation.setFrame(this, frame);
        }
        else {
            UIView.setLayoutFrame(this, frame);
        }
    }

    @Override
    public Rect getFrame() {
        return UIView.getLayoutFrame(this);
    }

    /**
     * Back leaves full-screen video first, then goes back in the page history.
     */
    @Override
    public boolean handleBackPressed(boolean animated) {
        if (getWebChromeClient() instanceof UIWebChromeClient
                && ((UIWebChromeClient)getWebChromeClient()).handleBackPressed(animated)) {
            return true;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        if (getWebChromeClient() instanceof UIWebChromeClient) {
            ((UIWebChromeClient)getWebChromeClient()).release();
        }
        destroy();
    }
}
