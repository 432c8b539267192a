package net.jalsavo.papyrus.basekit;

/**
 * The artwork of the item playing, as put in the now-playing information (not kept, see
 * MPNowPlayingInfoCenter).
 */
public class MPMediaItemArtwork {
    public MPMediaItemArtwork(UIImage image) {
    }
}
