/*
 * Wraps a single SimpleExoPlayer built on the application context and keeps its own State beside
 * it, changed only through setState, which also reports each change to the delegate. playWithURL
 * builds an HTTP-capable media source, prepares it and asks to play at once, leaving the state at
 * Preparing. ExoPlayer's listener callbacks then move Preparing to Running once the player is
 * ready, and move any state to Stopped at the end of the file or on an error. pause, resume and
 * stop set the state directly from the caller's side.
 */
package net.jalsavo.papyrus.basekit.mediakit;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * Plays one audio URL at a time on ExoPlayer and tells its delegate of every state change, the
 * end of the file and errors. Times are in milliseconds.
 */
public class MKAudioPlayer implements Player.EventListener {

    /**
     * Follows what the caller asked for more than ExoPlayer's own state: Paused survives the
     * player later becoming ready, and Preparing turns into Running only on the READY callback.
     */
    public enum State {
        Stopped, Preparing, Running, Paused
    }

    public interface Delegate {
        void audioPlayerDidChangeState(MKAudioPlayer audioPlayer, State state);
        void audioPlayerDidFinishPlaying(MKAudioPlayer audioPlayer);
        void audioPlayerDidOccurError(MKAudioPlayer audioPlayer, int error);
    }

    private SimpleExoPlayer mPlayer;
    private Delegate mDelegate;
    private State mState = State.Stopped;
    /**
     * Kept apart from the volume so isMuted answers without reading the player back.
     */
    private boolean mMuted;

    public MKAudioPlayer() {
        mPlayer = new SimpleExoPlayer.Builder(UIApplication.getSharedApplication()).build();
        mPlayer.addListener(this);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Loads the URL and plays it once it is ready (Preparing, then Running). Headers, when given,
     * go with every HTTP request.
     */
    public void playWithURL(Uri url, HashMap<String, String> headers) {
        Context context = UIApplication.getSharedApplication();
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        // Null headers leave the factory's default request properties.
        if (headers != null) {
            httpFactory.setDefaultRequestProperties(headers);
        }
        DefaultMediaSourceFactory sourceFactory = new DefaultMediaSourceFactory(new DefaultDataSourceFactory(context, httpFactory));
        // setMediaSource replaces any earlier source, so a new URL takes over from the previous
        // one instead of queueing after it.
        mPlayer.setMediaSource(sourceFactory.createMediaSource(MediaItem.fromUri(url)));
        mPlayer.prepare();
        mPlayer.setPlayWhenReady(true);
        // Reported right after prepare starts; the move to Running comes later, from
        // onPlaybackStateChanged.
        setState(State.Preparing);
    }

    public void resume() {
        mPlayer.setPlayWhenReady(true);
        // If the player is already READY, for example when resumed after a pause, the state goes
        // straight to Running; otherwise it waits in Preparing for the READY callback.
        setState(mPlayer.getPlaybackState() == Player.STATE_READY ? State.Running : State.Preparing);
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
        setState(State.Paused);
    }

    public void stop() {
        // stop(true) also resets the player, so playback needs a new playWithURL afterwards.
        mPlayer.stop(true);
        setState(State.Stopped);
    }

    public void seekToTime(long time) {
        mPlayer.seekTo(time);
    }

    public long getCurrentTime() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * 0 until the file's duration is known.
     */
    public long getDuration() {
        long duration = mPlayer.getDuration();
        return (duration == C.TIME_UNSET) ? 0 : duration;
    }

    /**
     * True from playWithURL on, while the file is still being prepared.
     */
    public boolean isPlaying() {
        return mState == State.Preparing || mState == State.Running;
    }

    public boolean isPaused() {
        return mState == State.Paused;
    }

    public boolean isStopped() {
        return mState == State.Stopped;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        mPlayer.setVolume(muted ? 0f : 1f);
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setRate(float rate) {
        // Only the speed is set here; for example 1.5 plays half again as fast, and getRate reads
        // that speed back.
        mPlayer.setPlaybackParameters(new PlaybackParameters(rate));
    }

    public float getRate() {
        return mPlayer.getPlaybackParameters().speed;
    }

    public void release() {
        mPlayer.release();
    }

    /**
     * Notifies even when the state is unchanged, for example pause while already paused.
     */
    private void setState(State state) {
        mState = state;
        if (mDelegate != null) {
            mDelegate.audioPlayerDidChangeState(this, state);
        }
    }

    // <Player.EventListener>

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // The Preparing check keeps a later READY, after a pause, seek or buffering, from moving a
        // Paused player to Running.
        if (playbackState == Player.STATE_READY && mState == State.Preparing) {
            setState(State.Running);
        } else if (playbackState == Player.STATE_ENDED) {
            // The state is Stopped before the finish callback, so isStopped is already true inside
            // it.
            setState(State.Stopped);
            if (mDelegate != null) {
                mDelegate.audioPlayerDidFinishPlaying(this);
            }
        }
    }

    /**
     * The error code is ExoPlaybackException's type (source, renderer, unexpected, remote).
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // As with the end of the file, the state is Stopped before the delegate hears of the
        // error.
        setState(State.Stopped);
        if (mDelegate != null) {
            mDelegate.audioPlayerDidOccurError(this, error.type);
        }
    }
}
