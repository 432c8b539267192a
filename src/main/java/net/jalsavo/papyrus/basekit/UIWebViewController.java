package net.jalsavo.papyrus.basekit;

public class UIWebViewController extends UIViewController {
}
