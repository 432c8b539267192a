/*
 * Wraps an ExoPlayer for video playback, loading a URI with optional request headers once both a
 * URI and a display surface are set. setVideoURL and setSurface both lead to prepareVideo, which
 * builds a media source and starts preparation. The player's state callbacks then mark the item
 * prepared, configure any attached AVPlayerViewController, and report preparation, end and error
 * to the Delegate. play, pause and stop also refresh the controller and switch the application
 * idle timer. mPrepared gates the duration and position reads, and mPlayingURL records what was
 * last prepared so that a new surface does not reload the same URI.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;

import java.io.IOException;
import java.util.HashMap;

import net.jalsavo.papyrus.sbml.Size;

public class AVPlayer implements Player.EventListener
{
    /**
     * Callbacks for the owner: playerDidPrepareVideo fires on the first ready state of each
     * prepared item, and playerDidFinishPlayingVideo fires with true at the end of the stream and
     * false on a playback error.
     */
    public interface Delegate {
        public void playerDidPrepareVideo(AVPlayer player);
        public void playerDidFinishPlayingVideo(AVPlayer player, boolean completed);
    }

    private Context mContext;
    private SimpleExoPlayer mMediaPlayer;
    private Delegate mDelegate;
    private AVPlayerViewController mController;
    private HashMap<String, Object> mHeaders;
    private Uri mURL;
    /**
     * URI most recently handed to the player by prepareVideo and cleared by stop; setSurface
     * compares mURL with it so the same URI is not prepared twice.
     */
    private Uri mPlayingURL;
    /**
     * Player volume read at construction; setMuted(false) restores this value, because nothing
     * shown here changes it.
     */
    private float mVolume;
    private boolean mMuted;
    /**
     * True from the first STATE_READY after a prepare until setVideoURL or stop runs; getDuration
     * and getCurrentTime return 0 while it is false.
     */
    private boolean mPrepared;
    private boolean mHasSurface;

    public AVPlayer() {
        mContext = BaseKit.getMainActivity();
        mMediaPlayer = new SimpleExoPlayer.Builder(mContext).build();
        mMediaPlayer.addListener(this);
        mVolume = mMediaPlayer.getVolume();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    public ExoPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public void setVideoURL(Uri URL, HashMap<String, Object> headers) {
        mURL = URL;
        mHeaders = headers;
        // Preparing needs a surface; without one the URI is only stored, and setSurface prepares
        // it when a surface arrives. Each call made while a surface exists prepares again, even
        // when the URI is unchanged.
        if (URL != null && mHasSurface) {
            prepareVideo(mURL, mHeaders);
        } else {
            // stop(false) halts playback but keeps the current media source, unlike the stop(true)
            // in stop().
            mMediaPlayer.stop(false);
        }
        // Cleared after preparing because preparation is asynchronous: mPrepared turns true only
        // in onPlaybackStateChanged, once the new source reaches STATE_READY.
        mPrepared = false;
    }

    public Uri getVideoURL() {
        return mURL;
    }

    public void attachController(AVPlayerViewController controller) {
        mController = controller;
        // If the player is already ready, the controller gets its size and ready state now, since
        // the one-time STATE_READY handling has already passed; otherwise onPlaybackStateChanged
        // configures it later.
        if (mPrepared) {
            configureController();
        }
    }

    public void detachController() {
        mController = null;
    }

    public void play() {
        mMediaPlayer.setPlayWhenReady(true);
        if (mController != null) {
            updateController();
        }
        setIdleTimerDisabled(true);
    }

    public void pause() {
        mMediaPlayer.setPlayWhenReady(false);
        if (mController != null) {
            updateController();
        }
        setIdleTimerDisabled(false);
    }

    public void stop() {
        mMediaPlayer.setPlayWhenReady(false);
        // Passing true resets the player and drops the media source. mPrepared goes false, so
        // duration and time read 0 until the player prepares again, and with no URL held the next
        // surface prepares it.
        mMediaPlayer.stop(true);
        mPlayingURL = null;
        if (mController != null) {
            updateController();
        }
        mPrepared = false;
        setIdleTimerDisabled(false);
    }

    public void seekTo(long position) {
        mMediaPlayer.seekTo((int)position);
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
        if (muted) {
            mMediaPlayer.setVolume(0);
        } else {
            mMediaPlayer.setVolume(mVolume);
        }
    }

    public boolean isMuted() {
        return mMuted;
    }

    public long getDuration() {
        if (mPrepared) {
            return mMediaPlayer.getDuration();
        } else {
            return 0L;
        }
    }

    public long getCurrentTime() {
        if (mPrepared) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0L;
        }
    }

    public boolean isPlaying() {
        // Reports the requested state rather than actual output, so it stays true while buffering
        // and turns false at the end because STATE_ENDED clears playWhenReady.
        return mMediaPlayer.getPlayWhenReady() ? true : false;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setSurface(Surface surface) {
        mMediaPlayer.setVideoSurface(surface);
        if (surface != null) {
            // Reattaching a surface for the URI that is already loaded keeps the current source
            // and position instead of reloading.
            if (mURL != null && !mURL.equals(mPlayingURL)) {
                prepareVideo(mURL, mHeaders);
            }
            mHasSurface = true;
        } else {
            mHasSurface = false;
        }
    }

    protected void prepareVideo(Uri URL, HashMap<String, Object> headers) {
        MediaSourceFactory mediaSourceFactory = createMediaSourceFactory(mContext, URL, headers);
        MediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(URL));
        mMediaPlayer.setMediaSource(mediaSource);

        mMediaPlayer.prepare();
        mPlayingURL = URL;
    }

    protected void configureController() {
        // Read only after the player has reached STATE_READY, or from attachController once
        // mPrepared is set. An audio-only stream, or one with no video format yet, gives 0 by 0.
        Format videoFormat = mMediaPlayer.getVideoFormat();
        float width = (videoFormat != null) ? videoFormat.width : 0;
        float height = (videoFormat != null) ? videoFormat.height : 0;

        mController.didPrepareVideo();
        mController.didUpdateVideoSize(new Size(width, height));
    }

    protected void updateController() {
        mController.didRequestToUpdateControl();
    }

    protected void setIdleTimerDisabled(boolean disabled) {
        UIApplication.getSharedApplication().setIdleTimerDisabled(disabled);
    }

    //==================================================================
    // <Media Source Factory>
    //==================================================================

    private MediaSourceFactory createMediaSourceFactory(Context context, Uri URL, HashMap<String, Object> headers) {
        DataSource.Factory dataSourceFactory = createDataSourceFactory(context);
        // With headers, every DataSpec the data source opens is rewritten to carry them, so each
        // HTTP request for the media sends them; without headers the plain factory is used.
        if (headers != null) {
            dataSourceFactory = new ResolvingDataSource.Factory(dataSourceFactory, new ResolvingDataSource.Resolver() {
                @Override
                public DataSpec resolveDataSpec(DataSpec dataSpec) throws IOException {
                    return dataSpec.withRequestHeaders(NSDictionary.toVariables(headers));
                }
            });
        }
        return new DefaultMediaSourceFactory(dataSourceFactory);
    }

    private DataSource.Factory createDataSourceFactory(Context context) {
        // The final true allows redirects between http and https; DefaultDataSourceFactory serves
        // local file, asset and content URIs itself and passes network URIs to this HTTP factory.
        DataSource.Factory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(
                ExoPlayerLibraryInfo.DEFAULT_USER_AGENT, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);
        return new DefaultDataSourceFactory(context, defaultHttpDataSourceFactory);
    }

    //==================================================================
    // </Media Source Factory>
    //==================================================================

    //==================================================================
    // <Player.EventListener>
    //==================================================================

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY)
        {
            // mPrepared limits this block to the first ready state after each prepare; later ready
            // states after buffering or seeking only refresh the controls. The delegate runs after
            // mPrepared is set, so getDuration called inside its callback returns the player's
            // value.
            if (!mPrepared)
            {
                if (mController != null) {
                    configureController();
                }
                mPrepared = true;

                if (mDelegate != null) {
                    mDelegate.playerDidPrepareVideo(this);
                }
            }

            if (mController != null) {
                updateController();
            }
        }
        else if (playbackState == Player.STATE_BUFFERING)
        {
            if (mController != null) {
                updateController();
            }
        }
        else if (playbackState == Player.STATE_ENDED)
        {
            // Clearing playWhenReady makes isPlaying false, and a later seekTo leaves the player
            // paused until play is called.
            mMediaPlayer.setPlayWhenReady(false);
            if (mController != null) {
                updateController();
            }
            setIdleTimerDisabled(false);

            if (mDelegate != null) {
                mDelegate.playerDidFinishPlayingVideo(this, true);
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // An error leaves mPrepared and mPlayingURL as they were; only the idle timer and the
        // delegate are told.
        setIdleTimerDisabled(false);

        if (mDelegate != null) {
            mDelegate.playerDidFinishPlayingVideo(this, false);
        }
    }

    //==================================================================
    // </Player.EventListener>
    //==================================================================

    public void release() {
        // Every other method goes straight to mMediaPlayer, so calls made after this reach a
        // released player.
        mMediaPlayer.release();
    }
}
