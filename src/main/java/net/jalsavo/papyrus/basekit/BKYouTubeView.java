/*
 * Wraps a YouTubePlayer in the BKWebVideoView lifecycle. loadPlayer creates the player with this
 * view as its listener, and loadWithVideoID cues a video. The base class's play, pause, unload and
 * release hooks map onto player calls. Player callbacks flow back the other way: a cue reports the
 * view ready, the end reports finished playback, and a failure goes to the delegate. Every
 * player-backed method dereferences mPlayer, so loadPlayer must run before any of them.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * The web video view for a YouTube video id: the same preview, controls, full screen and delegate
 * as BKWebVideoView, playing through the YouTube player. A video the service will not play is
 * reported to the delegate as not available, with the player's reason.
 */
public class BKYouTubeView extends BKWebVideoView implements YouTubePlayer.Listener {
    private YouTubePlayer mPlayer;
    private String mVideoID;
    private boolean mShowsRelated;
    private boolean mBlocksAds;
    private boolean mMirrors;

    public BKYouTubeView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    protected void loadPlayer() {
        // This view is passed as the listener, so the three youTubePlayer callbacks below receive
        // this player's events.
        mPlayer = new YouTubePlayer(this);
    }

    public void loadWithVideoID(String videoID, BKMediaTime mediaTime) {
        // The id is stored before cueing, so getVideoID answers even before the cue callback
        // arrives.
        mVideoID = videoID;
        mPlayer.cueVideo(videoID);
        didLoadVideo(mediaTime);
    }

    public String getVideoID() {
        return mVideoID;
    }

    public String getTitle() {
        return mPlayer.getTitle();
    }

    public String getAuthor() {
        return mPlayer.getAuthor();
    }

    // Player options

    public void setRate(float rate) {
        mPlayer.setRate(rate);
    }

    public float getRate() {
        return mPlayer.getRate();
    }

    public void setVolume(float volume) {
        mPlayer.setVolume(volume);
    }

    public float getVolume() {
        return mPlayer.getVolume();
    }

    public void setQuality(String quality) {
        mPlayer.setQuality(quality);
    }

    public String getQuality() {
        return mPlayer.getQuality();
    }

    public void setShowsRelated(boolean showsRelated) {
        mShowsRelated = showsRelated;
    }

    public boolean showsRelated() {
        return mShowsRelated;
    }

    public void setBlocksAds(boolean blocksAds) {
        mBlocksAds = blocksAds;
    }

    public boolean blocksAds() {
        return mBlocksAds;
    }

    public void setMirrors(boolean mirrors) {
        mMirrors = mirrors;
    }

    public boolean mirrors() {
        return mMirrors;
    }

    // Player

    @Override
    public void seekTo(long time) {
        mPlayer.seekTo(time);
    }

    @Override
    public long getCurrentTime() {
        return mPlayer.getCurrentTime();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public void mute() {
        mPlayer.setMuted(true);
    }

    @Override
    public void unmute() {
        mPlayer.setMuted(false);
    }

    @Override
    protected void playVideo() {
        mPlayer.play();
    }

    @Override
    protected void pauseVideo() {
        mPlayer.pause();
    }

    @Override
    protected void unloadVideo() {
        // Unloading and releasing both just stop the player; mPlayer is not cleared, so a later
        // load reuses the same player.
        mPlayer.stop();
    }

    @Override
    protected void releasePlayer() {
        mPlayer.stop();
    }

    // <YouTubePlayer.Listener>

    @Override
    public void youTubePlayerDidCueVideo(YouTubePlayer player) {
        // Readiness is reported to the base class only once the player confirms the cue, not when
        // loadWithVideoID returns.
        didBecomeReady();
    }

    @Override
    public void youTubePlayerDidEnd(YouTubePlayer player) {
        didFinishPlaying(true);
    }

    @Override
    public void youTubePlayerDidFail(YouTubePlayer player, String reason) {
        // With no delegate set, the failure reason is dropped; nothing else here records it.
        if (mDelegate != null) {
            mDelegate.webVideoViewNotAvailable(this, reason);
        }
    }
}
