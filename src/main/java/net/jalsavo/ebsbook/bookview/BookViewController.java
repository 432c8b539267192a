/*
 * Book view controller whose layout hook only calls the base implementation.
 */
package net.jalsavo.ebsbook.bookview;

public class BookViewController extends net.jalsavo.bookapp.bookview.BookViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
