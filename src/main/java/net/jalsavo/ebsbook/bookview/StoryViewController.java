/*
 * Story view controller whose initial layout is just the base class's.
 */
package net.jalsavo.ebsbook.bookview;

public class StoryViewController extends net.jalsavo.bookapp.bookview.StoryViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
