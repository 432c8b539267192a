package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A video view for a URL, playing through AVPlayer on an AVPlayerViewController. After a load it
 * shows the preview (the preview image and the delegate's preview view) until playing starts, at
 * least the minimum preview time; it stops at the end time, replays when it repeats, and tells
 * its delegate of each step. Subclasses play through another player by overriding loadPlayer and
 * the player methods (playVideo, pauseVideo, seekTo, getCurrentTime, getDuration, mute, unmute,
 * unloadVideo, releasePlayer).
 */
public class BKWebVideoView extends BKView implements AVPlayer.Delegate, View.OnClickListener {

    public interface Delegate {
        void webVideoViewDidInitializeVideo(BKWebVideoView videoView);
        void webVideoViewNotAvailable(BKWebVideoView videoView, String reason);
        void webVideoViewDidShowPreview(BKWebVideoView videoView);
        void webVideoViewDidReadyToPlay(BKWebVideoView videoView);
        void webVideoViewDidStartPlaying(BKWebVideoView videoView);
        void webVideoViewDidPausePlaying(BKWebVideoView videoView);
        void webVideoViewDidFinishPlaying(BKWebVideoView videoView, boolean finished);
        void webVideoViewDidBeginFullscreen(BKWebVideoView videoView);
        void webVideoViewDidEndFullscreen(BKWebVideoView videoView);
        BKView getPreviewViewForWebVideoView(BKWebVideoView videoView);
        BKView getAlternateControlForWebVideoView(BKWebVideoView videoView);
        BKView getFullscreenControlForWebVideoView(BKWebVideoView videoView);
    }

    // UIKit's flexible width and height
    private static final int kFlexibleSize = 18;

    protected Delegate mDelegate;
    private AVPlayer mPlayer;
    private AVPlayerViewController mController;
    private Uri mURL;
    private BKMediaTime mMediaTime;
    private UIImageView mPreviewImageView;
    private View mPreviewView;
    private View mAlternateControl;
    private View mFullscreenControl;
    private boolean mPreviewShown;
    private long mPreviewShownTime;
    private boolean mAlternateControlShown;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mRepeats;
    private boolean mPlaysInline;
    private boolean mControlHidden;
    private boolean mControlLocked;
    private boolean mInfoHidden;
    private boolean mSubtitleHidden;
    private boolean mFullscreenDisabled;
    private boolean mSimulatesFullscreen;
    private boolean mFullscreenMode;
    private long mMinimumPreviewTime;
    private long mMinimumControlTime;

    private final Runnable mHidePreview = new Runnable() {
        @Override
        public void run() {
            if (mPlaying) {
                setPreviewShown(false);
            }
        }
    };

    private final Runnable mHideControl = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && !mControlLocked && mAlternateControl != null) {
                mAlternateControl.setVisibility(GONE);
            }
        }
    };

    // Polls the position while playing, when an end time is set.
    private final Runnable mEndCheck = new Runnable() {
        @Override
        public void run() {
            if (mPlaying && mMediaTime.getEndTime() > 0) {
                if (getCurrentTime() >= mMediaTime.getEndTime()) {
                    pauseVideo();
                    didFinishPlaying(true);
                } else {
                    postDelayed(this, 100);
                }
            }
        }
    };

    public BKWebVideoView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initSubviews() {
        super.initSubviews();
        loadPlayer();
    }

    protected void loadPlayer() {
        mPlayer = new AVPlayer();
        mPlayer.setDelegate(this);
        mController = new AVPlayerViewController(getContext(), getBounds(), mPlayer, this);
        mController.setAutoresizingMask(kFlexibleSize);
        addView(mController);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void loadWithURL(Uri url, BKMediaTime mediaTime) {
        mURL = url;
        mPlayer.setVideoURL(url, null);
        didLoadVideo(mediaTime);
    }

    public Uri getURL() {
        return mURL;
    }

    /**
     * Drops the loaded video; play and pause do nothing until the next load.
     */
    public void unload() {
        unloadVideo();
        mMediaTime = null;
        mPlaying = false;
        mPaused = false;
        setPreviewShown(false);
        removeCallbacks(mEndCheck);
    }

    // Bindings

    public void setRepeats(boolean repeats) {
        mRepeats = repeats;
    }

    public boolean repeats() {
        return mRepeats;
    }

    /**
     * A video that does not play inline goes full screen when it starts.
     */
    public void setPlaysInline(boolean inline) {
        mPlaysInline = inline;
    }

    public boolean playsInline() {
        return mPlaysInline;
    }

    /**
     * Hides the player's own play/pause control.
     */
    public void setControlHidden(boolean hidden) {
        mControlHidden = hidden;
        if (mController != null) {
            mController.setControlHidden(hidden);
        }
    }

    public boolean isControlHidden() {
        return mControlHidden;
    }

    public void setInfoHidden(boolean hidden) {
        mInfoHidden = hidden;
    }

    public boolean isInfoHidden() {
        return mInfoHidden;
    }

    public void setSubtitleHidden(boolean hidden) {
        mSubtitleHidden = hidden;
    }

    public boolean isSubtitleHidden() {
        return mSubtitleHidden;
    }

    public void setFullscreenDisabled(boolean disabled) {
        mFullscreenDisabled = disabled;
    }

    public boolean isFullscreenDisabled() {
        return mFullscreenDisabled;
    }

    /**
     * A simulated full screen only asks the delegate to maximize this view; a real one also hides
     * the system bars.
     */
    public void setSimulatesFullscreen(boolean simulates) {
        mSimulatesFullscreen = simulates;
    }

    public void setMinimumPreviewTime(long time) {
        mMinimumPreviewTime = time;
    }

    public long getMinimumPreviewTime() {
        return mMinimumPreviewTime;
    }

    /**
     * The alternate control hides this long after playing starts, unless locked.
     */
    public void setMinimumControlTime(long time) {
        mMinimumControlTime = time;
    }

    public long getMinimumControlTime() {
        return mMinimumControlTime;
    }

    /**
     * Shown until playing starts and again when the video is loaded.
     */
    public void setPreviewImage(UIImage image) {
        if (mPreviewImageView == null) {
            mPreviewImageView = new UIImageView(getContext(), getBounds());
            mPreviewImageView.setContentMode(UIView.UIViewContentMode.FIT);
            addOverlay(mPreviewImageView);
        }
        mPreviewImageView.setImage(image);
        mPreviewImageView.setVisibility(mPreviewShown ? VISIBLE : GONE);
    }

    // Controls

    /**
     * Puts the delegate's alternate control over the video in place of the player's own.
     */
    public void showAlternateControl() {
        mAlternateControlShown = true;
        setControlHidden(true);
        configureControls();
    }

    public void lockControl() {
        mControlLocked = true;
        if (mAlternateControl != null) {
            mAlternateControl.setVisibility(VISIBLE);
        }
    }

    public void unlockControl() {
        mControlLocked = false;
        if (mPlaying) {
            postDelayed(mHideControl, mMinimumControlTime);
        }
    }

    /**
     * (Re)places the delegate's views for the current stage: the preview view, the alternate
     * control and, in full screen, the full-screen control.
     */
    public void configureControls() {
        resetControls();
        if (mDelegate == null) {
            return;
        }
        if (mPreviewShown) {
            mPreviewView = addOverlay(mDelegate.getPreviewViewForWebVideoView(this));
        }
        if (mAlternateControlShown) {
            mAlternateControl = addOverlay(mDelegate.getAlternateControlForWebVideoView(this));
        }
        if (mFullscreenMode) {
            mFullscreenControl = addOverlay(mDelegate.getFullscreenControlForWebVideoView(this));
        }
    }

    /**
     * Takes the delegate's views out (before the delegate releases them).
     */
    public void resetControls() {
        for (View view : new View[] {mPreviewView, mAlternateControl, mFullscreenControl}) {
            if (view != null) {
                removeView(view);
            }
        }
        mPreviewView = null;
        mAlternateControl = null;
        mFullscreenControl = null;
    }

    // Full screen

    public void enterFullscreen() {
        if (mFullscreenDisabled || mFullscreenMode) {
            return;
        }
        mFullscreenMode = true;
        if (!mSimulatesFullscreen) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        configureControls();
        if (mDelegate != null) {
            mDelegate.webVideoViewDidBeginFullscreen(this);
        }
    }

    public void exitFullscreen() {
        if (!mFullscreenMode) {
            return;
        }
        mFullscreenMode = false;
        setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        configureControls();
        if (mDelegate != null) {
            mDelegate.webVideoViewDidEndFullscreen(this);
        }
    }

    public boolean isFullscreenMode() {
        return mFullscreenMode;
    }

    // Playback

    public void play() {
        if (mMediaTime == null) {
            return;
        }
        if (!mPlaysInline) {
            enterFullscreen();
        }
        playVideo();
        mPlaying = true;
        mPaused = false;
        postDelayed(mHidePreview, Math.max(mPreviewShownTime + mMinimumPreviewTime - SystemClock.uptimeMillis(), 0));
        if (!mControlLocked) {
            postDelayed(mHideControl, mMinimumControlTime);
        }
        if (mDelegate != null) {
            mDelegate.webVideoViewDidStartPlaying(this);
        }
        removeCallbacks(mEndCheck);
        mEndCheck.run();
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        pauseVideo();
        mPlaying = false;
        mPaused = true;
        showAlternateControlAgain();
        if (mDelegate != null) {
            mDelegate.webVideoViewDidPausePlaying(this);
        }
    }

    /**
     * Stops and goes back to the begin time; the delegate hears of an unfinished play.
     */
    public void stop() {
        if (mMediaTime == null || isStopped()) {
            return;
        }
        pauseVideo();
        seekTo(mMediaTime.getBeginTime());
        didFinishPlaying(false);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isStopped() {
        return !mPlaying && !mPaused;
    }

    public void seekTo(long time) {
        mPlayer.seekTo(time);
    }

    public long getCurrentTime() {
        return mPlayer.getCurrentTime();
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public void mute() {
        mPlayer.setMuted(true);
    }

    public void unmute() {
        mPlayer.setMuted(false);
    }

    protected void playVideo() {
        mPlayer.play();
    }

    protected void pauseVideo() {
        mPlayer.pause();
    }

    protected void unloadVideo() {
        mPlayer.stop();
    }

    protected void releasePlayer() {
        mController.release();
        mPlayer.release();
    }

    // Steps reported by the player (subclasses call them too)

    /**
     * Back to the preview stage with a newly loaded video.
     */
    protected void didLoadVideo(BKMediaTime mediaTime) {
        mMediaTime = mediaTime;
        mPlaying = false;
        mPaused = false;
        if (mDelegate != null) {
            mDelegate.webVideoViewDidInitializeVideo(this);
        }
        setPreviewShown(true);
        if (mDelegate != null) {
            mDelegate.webVideoViewDidShowPreview(this);
        }
    }

    protected void didBecomeReady() {
        if (mMediaTime.getBeginTime() > 0) {
            seekTo(mMediaTime.getBeginTime());
        }
        if (mDelegate != null) {
            mDelegate.webVideoViewDidReadyToPlay(this);
        }
    }

    /**
     * A finished video that repeats plays again from the begin time.
     */
    protected void didFinishPlaying(boolean finished) {
        if (finished && mRepeats) {
            seekTo(mMediaTime.getBeginTime());
            play();
            return;
        }
        mPlaying = false;
        mPaused = false;
        showAlternateControlAgain();
        exitFullscreen();
        if (mDelegate != null) {
            mDelegate.webVideoViewDidFinishPlaying(this, finished);
        }
    }

    private void setPreviewShown(boolean shown) {
        mPreviewShown = shown;
        mPreviewShownTime = SystemClock.uptimeMillis();
        if (mPreviewImageView != null) {
            mPreviewImageView.setVisibility(shown ? VISIBLE : GONE);
        }
        configureControls();
    }

    private void showAlternateControlAgain() {
        if (mAlternateControl != null) {
            mAlternateControl.setVisibility(VISIBLE);
        }
    }

    /**
     * Adds a view over the video, sized with it; null adds nothing.
     */
    private View addOverlay(View view) {
        if (view != null) {
            UILayoutParams params = new UILayoutParams(getBounds());
            params.autoresizingMask = kFlexibleSize;
            addView(view, params);
        }
        return view;
    }

    // <View.OnClickListener> of the player's control

    @Override
    public void onClick(View view) {
        if (mPlaying) {
            pause();
        } else {
            play();
        }
    }

    // <AVPlayer.Delegate>

    @Override
    public void playerDidPrepareVideo(AVPlayer player) {
        didBecomeReady();
    }

    @Override
    public void playerDidFinishPlayingVideo(AVPlayer player, boolean completed) {
        didFinishPlaying(completed);
    }

    @Override
    public void release() {
        removeCallbacks(mEndCheck);
        resetControls();
        releasePlayer();
        super.release();
    }
}
