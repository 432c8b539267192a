/*
 * Comic view controller that leaves the inherited initial layout as it is.
 */
package net.jalsavo.ebsbook.bookview;

public class ComicViewController extends net.jalsavo.bookapp.bookview.ComicViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
