package net.jalsavo.papyrus.basekit;

import java.util.HashMap;

/**
 * The app's now-playing information (keys "Title", "Artist", "AlbumTitle", "Artwork",
 * "PlaybackDuration", "ElapsedPlaybackTime"). Nothing in the app shows it yet (such as the media
 * service's notification), so it is not kept.
 */
public class MPNowPlayingInfoCenter {
    private static final MPNowPlayingInfoCenter sDefaultCenter = new MPNowPlayingInfoCenter();

    public static MPNowPlayingInfoCenter getDefaultCenter() {
        return sDefaultCenter;
    }

    public void setNowPlayingInfo(HashMap<String, Object> nowPlayingInfo) {
    }
}
