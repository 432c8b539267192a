/*
 * Article view controller whose initial layout is exactly the inherited one.
 */
package net.jalsavo.ebsbook.bookview;

public class ArticleViewController extends net.jalsavo.bookapp.bookview.ArticleViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
