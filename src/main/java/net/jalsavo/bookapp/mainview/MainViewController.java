package net.jalsavo.bookapp.mainview;

import net.jalsavo.bookapp.BookAppDelegate;
import net.jalsavo.bookapp.webview.WebViewController;
import net.jalsavo.papyrus.PapyrusActionParams;
import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.storebase.MainViewBaseController;
import net.jalsavo.storebase.StoreBaseView;

/**
 * The book app's main screen (the main activity). Besides the store's actions it opens contents
 * and web pages.
 */
public class MainViewController extends MainViewBaseController {

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    /**
     * "open-book" opens the screen for the content's "type" with the content catalog "id";
     * "open-web" shows the page at "url" inside this screen. Every action then goes on to the
     * store's handling, which logs it.
     */
    @Override
    public void storeViewDidFireAction(StoreBaseView storeView, String action, PapyrusActionParams params) {
        BookAppDelegate delegate = (BookAppDelegate)BKAppDelegate.getSharedDelegate();
        if (action.equals("open-book")) {
            String type = params.valueForProperty("type");
            Class<?> controllerClass = delegate.getClassForBookType(type);
            if (controllerClass != null) {
                presentAppControllerOfClass(controllerClass, params.valueForProperty("id"), type, null);
            }
        } else if (action.equals("open-web")) {
            WebViewController controller;
            try {
                controller = (WebViewController)delegate.getClassForWebController().getConstructor(MainViewBaseController.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make the web controller", e);
            }
            controller.loadURL(params.URLForProperty("url"));
            presentStoreViewController(controller);
        }
        super.storeViewDidFireAction(storeView, action, params);
    }
}
