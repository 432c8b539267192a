package net.jalsavo.bookapp.webview;

public class WebViewController {
}
