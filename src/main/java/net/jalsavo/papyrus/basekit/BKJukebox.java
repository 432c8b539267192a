/*
 * Plays an ordered list of audio tracks supplied by a DataSource, one at a time, through a single
 * BKAudioPlayer. Each transport call (play, prepare, pause, resume, stop, prev, next) updates the
 * current index and track, acquires or releases the Playback audio session, starts or stops a
 * repeating main-thread timer that republishes now-playing info, and then notifies the Delegate.
 * Remote media buttons arrive through a MediaSession created on the first play or prepare.
 * Audio-focus changes arrive through the observer registration made in the constructor, which
 * release() undoes. Prev/next index arithmetic honours the loop flag, and end-of-track handling
 * honours the repeats flag.
 */
package net.jalsavo.papyrus.basekit;

import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;

public class BKJukebox implements BKAudioPlayer.Delegate, BKAudioSession.Observer, BKAudioSession.Control {

    public enum BKJukeboxStatus {
        Playing, Paused, Stopped
    }

    public interface Export {
    }

    /**
     * Wraps a jukebox in a script-facing object for the given script context; Export declares no
     * methods of its own.
     */
    public static class Bridge extends JSObject implements Export {
        private BKJukebox mJukebox;

        public Bridge(BKScriptContext context, BKJukebox jukebox) {
            super(context, Export.class);
            mJukebox = jukebox;
        }
    }

    /**
     * Every track count and track lookup goes through this source, as does the ducking choice on
     * activation, so it must be set before any play, prepare, prev, next or resume call.
     */
    public interface DataSource {
        int getNumberOfTracksInJukebox(BKJukebox jukebox);
        BKAudioTrack jukeboxTrackAtIndex(BKJukebox jukebox, int index);
        boolean shouldDuckOthersWhenPlayForJukebox(BKJukebox jukebox);
        boolean shouldPauseWhenDuckForJukebox(BKJukebox jukebox);
    }

    public interface Delegate {
        void jukeboxDidStateChanged(BKJukebox jukebox);
    }

    // Marks "no track selected"
    private static final int BKInvalidIndex = 2147483646;

    private static BKJukebox sSharedInstance;
    private static DispatchOnce sSharedInstanceOnce = new DispatchOnce();

    private String mIdentifier;
    private boolean mLoop;
    private boolean mRepeats;
    private DataSource mDataSource;
    private Delegate mDelegate;
    private int mCurrentIndex;
    private BKAudioTrack mCurrentTrack;
    /**
     * Non-null exactly while the now-playing refresh timer runs; the null checks throughout use it
     * as the running flag.
     */
    protected BKAudioPlayer mAudioPlayer;
    protected Timer mUpdateTimer;
    private long mCurrentTime;
    private MediaSession mMediaSession;

    /**
     * The instance is created on the first call, and the DispatchOnce guard keeps later calls
     * returning that same object.
     */
    public static BKJukebox getSharedInstance() {
        sSharedInstanceOnce.dispatchOnce(new RunBlock() {
            @Override
            public void run(Object object) {
                sSharedInstance = new BKJukebox();
            }
        });
        return sSharedInstance;
    }

    public BKJukebox() {
        mAudioPlayer = new BKAudioPlayer();
        mAudioPlayer.setDelegate(this);
        // The jukebox starts with no track selected and registers as an audio observer; release()
        // removes that registration.
        mCurrentIndex = BKInvalidIndex;
        BKAppDelegate.getSharedDelegate().addAudioObserver(this);
    }

    public void playAtIndex(int index) {
        final BKAudioTrack track;
        // Only an upper bound is checked. An index at or past the track count leaves all state
        // untouched and fires no delegate call; with 3 tracks, playAtIndex(3) does nothing.
        if (getNumberOfTracks() > index) {
            track = getTrackAtIndex(index);
        } else {
            track = null;
        }
        if (track != null) {
            // Playback begins in the callback once the session is activated. The index, track,
            // remote controls and timer below are updated immediately, so callers can see the new
            // track before audio starts.
            activateAudioSessionWithHandler(new RunBlock() {
                @Override
                public void run(Object object) {
                    mAudioPlayer.playWithURL(track.getURL(), track.getTime());
                }
            });
            mCurrentIndex = index;
            mCurrentTrack = track;
            // Any existing remote-control holder is resigned before this jukebox's media session
            // is registered and activated.
            BKAudioSession.resignRemoteControls();
            registerRemoteControls();
            // Guarded so that repeated plays do not start a second timer.
            if (mUpdateTimer == null) {
                startUpdateTimer();
            }
            didChangeState();
        }
    }

    public void prepareAtIndex(int index) {
        BKAudioTrack track;
        if (getNumberOfTracks() > index) {
            track = getTrackAtIndex(index);
        } else {
            track = null;
        }
        if (track != null) {
            // Loads the track without starting playback or activating the audio session; otherwise
            // it sets up the same state as playAtIndex.
            mAudioPlayer.prepareWithURL(track.getURL(), track.getTime());
            mCurrentIndex = index;
            mCurrentTrack = track;
            BKAudioSession.resignRemoteControls();
            registerRemoteControls();
            if (mUpdateTimer == null) {
                startUpdateTimer();
            }
            didChangeState();
        }
    }

    public void stop() {
        mAudioPlayer.stop();
        deactivateAudioSession();
        // Clearing the index makes later prev/next calls resolve to the invalid index and stop
        // again. Clearing the track turns resume() into a no-op.
        mCurrentIndex = BKInvalidIndex;
        mCurrentTrack = null;
        unregisterRemoteControls();
        if (mUpdateTimer != null) {
            stopUpdateTimer();
        }
        didChangeState();
    }

    public void pause() {
        // The current index, track and media session are kept, so resume() and remote play can
        // continue the same track.
        mAudioPlayer.pause();
        deactivateAudioSession();
        if (mUpdateTimer != null) {
            stopUpdateTimer();
        }
        didChangeState();
    }

    /**
     * With no track selected, before any play or prepare or after stop(), there is nothing to
     * resume.
     */
    public void resume() {
        if (mCurrentTrack == null) {
            return;
        }
        activateAudioSessionWithHandler(new RunBlock() {
            @Override
            public void run(Object object) {
                mAudioPlayer.play();
            }
        });
        if (mUpdateTimer == null) {
            startUpdateTimer();
        }
        didChangeState();
    }

    public void prev() {
        int prevIndex = getPrevIndex();
        // Without loop, stepping back from index 0 stops playback rather than wrapping.
        if (prevIndex == BKInvalidIndex) {
            stop();
        } else {
            playAtIndex(prevIndex);
        }
    }

    public void next() {
        int nextIndex = getNextIndex();
        if (nextIndex == BKInvalidIndex) {
            stop();
        } else {
            playAtIndex(nextIndex);
        }
    }

    public BKJukeboxStatus getStatus() {
        if (mAudioPlayer.isPlaying()) {
            return BKJukeboxStatus.Playing;
        } else if (mAudioPlayer.isPaused()) {
            return BKJukeboxStatus.Paused;
        } else {
            return BKJukeboxStatus.Stopped;
        }
    }

    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public BKAudioTrack getCurrentTrack() {
        return mCurrentTrack;
    }

    public void setCurrentTime(long currentTime) {
        mAudioPlayer.setCurrentTime(currentTime);
    }

    public long getCurrentTime() {
        return mAudioPlayer.getCurrentTime();
    }

    public long getRemainingTime() {
        // Duration minus elapsed time; with a duration of 180000 and an elapsed time of 30000 this
        // returns 150000.
        return mAudioPlayer.getDuration() - mAudioPlayer.getCurrentTime();
    }

    public long getDuration() {
        return mAudioPlayer.getDuration();
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public boolean isLoop() {
        return mLoop;
    }

    public void setRepeats(boolean repeats) {
        mRepeats = repeats;
    }

    public boolean repeats() {
        return mRepeats;
    }

    public int getNumberOfTracks() {
        return mDataSource.getNumberOfTracksInJukebox(this);
    }

    public BKAudioTrack getTrackAtIndex(int index) {
        return mDataSource.jukeboxTrackAtIndex(this, index);
    }

    /**
     * timer
     */

    private void startUpdateTimer() {
        // Each tick is delivered through a Handler on the main looper. The null check drops ticks
        // that arrive after stopUpdateTimer() has cleared the field.
        mUpdateTimer = TimerUtils.createScheduledTimer(100, true, false, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (mUpdateTimer != null) {
                    handleUpdateTimer();
                }
            }
        });
    }

    private void stopUpdateTimer() {
        // The timer is cancelled and the field cleared, so the next play or resume starts a fresh
        // timer.
        mUpdateTimer.cancel();
        mUpdateTimer = null;
    }

    private void handleUpdateTimer() {
        updateNowPlayingInfo();
    }

    private int getPrevIndex() {
        // With 3 tracks, index 2 gives 1. Index 0 gives 2 when looping and the invalid index
        // otherwise, and the invalid index stays invalid.
        int prevIndex = mCurrentIndex;
        if (prevIndex == 0) {
            if (mLoop) {
                prevIndex = getNumberOfTracks() - 1;
            } else {
                prevIndex = BKInvalidIndex;
            }
        } else if (prevIndex == BKInvalidIndex) {
            prevIndex = BKInvalidIndex;
        } else {
            prevIndex -= 1;
        }
        return prevIndex;
    }

    private int getNextIndex() {
        int nextIndex = mCurrentIndex;
        // The last-index test runs before the invalid-index test. With 3 tracks, index 1 gives 2,
        // and index 2 gives 0 when looping and the invalid index otherwise.
        if (mCurrentIndex == getLastIndex()) {
            if (mLoop) {
                nextIndex = 0;
            } else {
                nextIndex = BKInvalidIndex;
            }
        } else if (mCurrentIndex == BKInvalidIndex) {
            nextIndex = BKInvalidIndex;
        } else {
            nextIndex += 1;
        }
        return nextIndex;
    }

    private int getLastIndex() {
        // An empty list yields 0, the same as a one-track list, so with no tracks index 0 counts
        // as last.
        int lastIndex = getNumberOfTracks();
        if (lastIndex == 0) {
            lastIndex = 0;
        } else {
            lastIndex -= 1;
        }
        return lastIndex;
    }

    private void registerRemoteControls() {
        // The session is built once and reused across plays until unregisterRemoteControls()
        // releases it, while setActive runs on every registration.
        if (mMediaSession == null) {
            mMediaSession = new MediaSession(UIApplication.getSharedApplication(), "BKJukebox");
            mMediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    didFirePlayCommand();
                }

                @Override
                public void onPause() {
                    didFirePauseCommand();
                }

                @Override
                public void onSkipToNext() {
                    didFireNextTrackCommand();
                }

                @Override
                public void onSkipToPrevious() {
                    didFirePreviousTrackCommand();
                }
            });
            // Media buttons reach the callbacks only for the actions the state offers.
            mMediaSession.setPlaybackState(new PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY
                    | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build());
        }
        mMediaSession.setActive(true);
    }

    private void unregisterRemoteControls() {
        if (mMediaSession != null) {
            // A released MediaSession cannot be used again, so the field is nulled to force a new
            // session on the next registration.
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    private void activateAudioSessionWithHandler(RunBlock handler) {
        // The data source decides whether other audio is ducked, and the caller's handler runs
        // only from inside the activation callback.
        boolean shouldDuckOthers = mDataSource.shouldDuckOthersWhenPlayForJukebox(this);
        BKAudioSession.activateWithType(BKAudioSession.BKAudioSessionType.Playback, shouldDuckOthers, this, new RunBlock() {
            @Override
            public void run(Object object) {
                handler.run(null);
            }
        });
    }

    private void deactivateAudioSession() {
        BKAudioSession.deactivateWithType(BKAudioSession.BKAudioSessionType.Playback, this);
    }

    private void updateNowPlayingInfo() {
        // The map is rebuilt on every timer tick. Title, artist, album and artwork are left out
        // when the track lacks them, while duration and elapsed time are always put.
        HashMap<String, Object> nowPlayingInfo = new HashMap<String, Object>();
        if (mCurrentTrack.getTitle() != null) {
            nowPlayingInfo.put("Title", mCurrentTrack.getTitle());
        }
        if (mCurrentTrack.getAuthor() != null) {
            nowPlayingInfo.put("Artist", mCurrentTrack.getAuthor());
        }
        if (mCurrentTrack.getAlbumTitle() != null) {
            nowPlayingInfo.put("AlbumTitle", mCurrentTrack.getAlbumTitle());
        }
        if (mCurrentTrack.getAlbumImage() != null) {
            MPMediaItemArtwork albumArtwork = new MPMediaItemArtwork(mCurrentTrack.getAlbumImage());
            nowPlayingInfo.put("Artwork", albumArtwork);
        }
        nowPlayingInfo.put("PlaybackDuration", mAudioPlayer.getDuration());
        nowPlayingInfo.put("ElapsedPlaybackTime", mAudioPlayer.getCurrentTime());
        MPNowPlayingInfoCenter.getDefaultCenter().setNowPlayingInfo(nowPlayingInfo);
    }

    private void didFirePlayCommand() {
        // Remote play resumes only from Paused; when stopped it does nothing.
        if (getStatus() == BKJukeboxStatus.Paused) {
            resume();
        }
    }

    private void didFirePauseCommand() {
        // Remote pause acts only while Playing.
        if (getStatus() == BKJukeboxStatus.Playing) {
            pause();
        }
    }

    private void didFireNextTrackCommand() {
        // Unlike next(), remote skip never stops: past the end, or with no track selected, it
        // falls back to 0. With 3 tracks at index 2 and loop off, it plays index 0.
        int nextIndex = getNextIndex();
        if (nextIndex == BKInvalidIndex) {
            nextIndex = 0;
        }
        playAtIndex(nextIndex);
    }

    private void didFirePreviousTrackCommand() {
        int prevIndex = getPrevIndex();
        if (prevIndex == BKInvalidIndex) {
            // Falls back to the last index instead of stopping; with 3 tracks at index 0 and loop
            // off, it plays index 2.
            prevIndex = getLastIndex();
        }
        playAtIndex(prevIndex);
    }

    private void didChangeState() {
        if (mDelegate != null) {
            mDelegate.jukeboxDidStateChanged(this);
        }
    }


    /**
     * BKAudioObserver
     */

    @Override
    public boolean audioSessionDidActivateWithType(BKAudioSession.BKAudioSessionType type, boolean interruption) {
        return false;
    }

    @Override
    public boolean audioSessionDidDeactivateWithType(BKAudioSession.BKAudioSessionType type) {
        return false;
    }

    @Override
    public void audioSessionDidChangeFocusForReason(int focus) {
        // Only a permanent focus loss pauses; transient losses and duck requests reach this method
        // without effect.
        if (focus == AudioManager.AUDIOFOCUS_LOSS) {
            if (getStatus() == BKJukeboxStatus.Playing) {
                pause();
            }
        }
    }

    @Override
    public void audioSessionDidRequestToResignRemoteControl() {
        unregisterRemoteControls();
    }

    /**
     * release
     */

    public void release() {
        // Undoes only the observer registration from the constructor; playback, the timer and the
        // media session are left as they are.
        BKAppDelegate.getSharedDelegate().removeAudioObserver(this);
    }

    /**
     * BKAudioPlayerDelegate
     */

    @Override
    public void audioPlayerDidFinishPlayingSuccessfully(BKAudioPlayer player, boolean success) {
        // The success flag is not consulted. With repeats on, the same index restarts; otherwise
        // next() advances, wrapping only when loop is set and stopping after the last track.
        if (mRepeats) {
            playAtIndex(mCurrentIndex);
        } else {
            next();
        }
    }


}
