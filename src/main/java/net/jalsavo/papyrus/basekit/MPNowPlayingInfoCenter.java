package net.jalsavo.papyrus.basekit;

import java.util.HashMap;

/**
 * The app's now-playing information (keys "Title", "Artist", "AlbumTitle", "Artwork",
 * "PlaybackDuration", "ElapsedPlaybackTime"), kept for whatever shows it, such as the media
 * service's notification.
 */
public class MPNowPlayingInfoCenter {
    private static final MPNowPlayingInfoCenter sDefaultCenter = new MPNowPlayingInfoCenter();

    private HashMap<String, Object> mNowPlayingInfo;

    public static MPNowPlayingInfoCenter getDefaultCenter() {
        return sDefaultCenter;
    }

    public void setNowPlayingInfo(HashMap<String, Object> nowPlayingInfo) {
        mNowPlayingInfo = nowPlayingInfo;
    }

    public HashMap<String, Object> getNowPlayingInfo() {
        return mNowPlayingInfo;
    }
}
