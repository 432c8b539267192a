package net.jalsavo.papyrus.basekit;

public class UIWebView extends android.webkit.WebView {
}
