package net.jalsavo.papyrus.basekit;

/**
 * The app's view-controller base: a UIMainViewController whose view comes from the layout named
 * by getXmlName().
 */
public class BKViewController extends UIMainViewController {
    /**
     * Called once when the app terminates, after the main activity is gone; subclasses let go of
     * what their view held.
     */
    public void viewDidUnload() {
    }
}
