/*
 * Webtoon view controller that defers its initial layout to the parent.
 */
package net.jalsavo.ebsbook.bookview;

public class WebtoonViewController extends net.jalsavo.bookapp.bookview.WebtoonViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
