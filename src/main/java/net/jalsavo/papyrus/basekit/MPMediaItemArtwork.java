package net.jalsavo.papyrus.basekit;

/**
 * The artwork of the item playing, as put in the now-playing information.
 */
public class MPMediaItemArtwork {
    private UIImage mImage;

    public MPMediaItemArtwork(UIImage image) {
        mImage = image;
    }

    public UIImage getImage() {
        return mImage;
    }
}
