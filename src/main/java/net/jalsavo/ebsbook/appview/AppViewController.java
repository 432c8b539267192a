/*
 * Subclasses the base app view controller; its layout hook only defers to the parent.
 */
package net.jalsavo.ebsbook.appview;

public class AppViewController extends net.jalsavo.bookapp.appview.AppViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
