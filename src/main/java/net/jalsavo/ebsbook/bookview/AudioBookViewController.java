/*
 * Audiobook view controller that keeps the base class's initial layout without any change.
 */
package net.jalsavo.ebsbook.bookview;

public class AudioBookViewController extends net.jalsavo.bookapp.bookview.AudioBookViewController {
    @Override
    protected void onInitialLayout() {
        super.onInitialLayout();
    }
}
