package net.jalsavo.papyrus.basekit;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * Stands in for the YouTube player service (its embedded player cannot be had here). It knows the
 * videos listed in youtube-videos.json beside it (title, author, duration in milliseconds, and
 * whether they may be embedded) and plays them on a clock: while playing, the position runs at
 * the playback rate, and the end is reported when it reaches the duration. Nothing is drawn or
 * heard. Cueing an unknown video fails with "not-found", one that may not be embedded with
 * "not-embeddable". Listener calls come on the main thread.
 */
public class YouTubePlayer {

    public interface Listener {
        void youTubePlayerDidCueVideo(YouTubePlayer player);
        void youTubePlayerDidEnd(YouTubePlayer player);
        void youTubePlayerDidFail(YouTubePlayer player, String reason);
    }

    private static JSONObject sVideos;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private JSONObject mVideo;
    private boolean mPlaying;
    private long mPosition;
    private long mStartedTime;
    private float mRate = 1.0f;
    private float mVolume = 100.0f;
    private boolean mMuted;
    private String mQuality = "auto";

    private final Runnable mEnd = new Runnable() {
        @Override
        public void run() {
            mPosition = getDuration();
            mPlaying = false;
            mListener.youTubePlayerDidEnd(YouTubePlayer.this);
        }
    };

    public YouTubePlayer(Listener listener) {
        mListener = listener;
    }

    /**
     * Looks the video up, as the service does, and reports the result after this call returns.
     */
    public void cueVideo(final String videoID) {
        stop();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject video = getVideos().optJSONObject(videoID);
                if (video == null) {
                    mListener.youTubePlayerDidFail(YouTubePlayer.this, "not-found");
                } else if (!video.optBoolean("embeddable", true)) {
                    mListener.youTubePlayerDidFail(YouTubePlayer.this, "not-embeddable");
                } else {
                    mVideo = video;
                    mListener.youTubePlayerDidCueVideo(YouTubePlayer.this);
                }
            }
        });
    }

    public void play() {
        if (mVideo == null || mPlaying) {
            return;
        }
        mPlaying = true;
        mStartedTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(mEnd, (long)((getDuration() - mPosition) / mRate));
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentTime();
            mPlaying = false;
            mHandler.removeCallbacks(mEnd);
        }
    }

    /**
     * Unloads the video; a cue still pending is dropped.
     */
    public void stop() {
        pause();
        mHandler.removeCallbacksAndMessages(null);
        mPosition = 0;
        mVideo = null;
    }

    public void seekTo(long time) {
        boolean playing = mPlaying;
        pause();
        mPosition = Math.max(0, Math.min(time, getDuration()));
        if (playing) {
            play();
        }
    }

    public long getCurrentTime() {
        if (mPlaying) {
            return Math.min(mPosition + (long)((SystemClock.uptimeMillis() - mStartedTime) * mRate), getDuration());
        }
        return mPosition;
    }

    public long getDuration() {
        return (mVideo != null) ? mVideo.optLong("duration") : 0;
    }

    public String getTitle() {
        return (mVideo != null) ? mVideo.optString("title") : null;
    }

    public String getAuthor() {
        return (mVideo != null) ? mVideo.optString("author") : null;
    }

    public void setRate(float rate) {
        boolean playing = mPlaying;
        pause();
        mRate = rate;
        if (playing) {
            play();
        }
    }

    public float getRate() {
        return mRate;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    /**
     * The volume heard: 0 while muted.
     */
    public float getVolume() {
        return mMuted ? 0 : mVolume;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public void setQuality(String quality) {
        mQuality = quality;
    }

    public String getQuality() {
        return mQuality;
    }

    private static synchronized JSONObject getVideos() {
        if (sVideos == null) {
            Scanner scanner = new Scanner(YouTubePlayer.class.getResourceAsStream("youtube-videos.json"), "UTF-8");
            try {
                sVideos = new JSONObject(scanner.useDelimiter("\\A").next());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            } finally {
                scanner.close();
            }
        }
        return sVideos;
    }
}
