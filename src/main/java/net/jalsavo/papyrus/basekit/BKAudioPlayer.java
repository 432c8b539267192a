/*
 * Plays a window of an audio URL through an MKAudioPlayer, where a BKMediaTime gives the window's
 * begin and end times. playWithURL and prepareWithURL store the URL and window, reset the offsets
 * and set mWaitToPlay. play() then either loads the URL and seeks to begin time plus the stored
 * offset, or resumes a paused player. While the end time is above zero, an end timer on the main
 * looper checks the player's position and stops the clip once the end is passed. Callers see
 * positions and durations as offsets from the begin time, and the underlying player's finish and
 * error callbacks reach the delegate as success or failure.
 */
package net.jalsavo.papyrus.basekit;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;

import net.jalsavo.papyrus.basekit.mediakit.MKAudioPlayer;

public class BKAudioPlayer
        implements MKAudioPlayer.Delegate {
    // @class
    // @interface BKAudioPlayerDelegate

    public interface Delegate {
        /**
         * Called with true when the clip ends naturally or passes its end time, and with false
         * when the underlying player reports an error.
         */
        void audioPlayerDidFinishPlayingSuccessfully(BKAudioPlayer audioPlayer, boolean successfully);
    }

    // @class
    // @interface BKAudioPlayer

    // @protected

    protected MKAudioPlayer mAudioPlayer;
    protected BKMediaTime mPlayingTime;
    protected Timer mEndTimer;
    /**
     * True after a new URL is stored and until play() has loaded it, so play() loads the URL
     * instead of resuming the previous clip.
     */
    protected boolean mWaitToPlay;

    // @private

    private Uri mURL;
    private float mRate;
    private boolean mMuted;
    private BKAudioPlayer.Delegate mDelegate;
    /**
     * Full media length from the underlying player, read when it reports the Running state; zero
     * until then.
     */
    private long mDuration;
    /**
     * Offset from the window's begin time, not an absolute media position; kept while paused or
     * stopped and used as the seek target.
     */
    private long mCurrentTime;

    // @public

    public Uri getURL() {
        return mURL;
    }

    public void setDelegate(BKAudioPlayer.Delegate delegate) {
        mDelegate = delegate;
    }

    public BKAudioPlayer() {
        // @brief
        // 생성자

        super();

        mAudioPlayer = new MKAudioPlayer();
        mAudioPlayer.setDelegate(this);

        mPlayingTime = BKMediaTime.getFullTime();
    }

    public void playWithURL(Uri url, BKMediaTime playingTime) {
        // @brief
        // 지정된 URL의 오디오를 재생합니다.

        // The old clip's end timer must not go on checking the new clip's end time.
        if (mEndTimer != null) {
            stopEndTimer();
        }

        mURL         = url;
        mPlayingTime = playingTime;

        // Clearing the offset makes the new clip start at its begin time rather than at the old
        // clip's position.
        mDuration    = 0;
        mCurrentTime = 0;
        mWaitToPlay  = true;
        play();
    }

    /**
     * Same state reset as playWithURL but without starting playback, so a later play() loads and
     * seeks.
     */
    public void prepareWithURL(Uri url, BKMediaTime playingTime) {
        if (mEndTimer != null) {
            stopEndTimer();
        }

        mURL         = url;
        mPlayingTime = playingTime;

        mDuration    = 0;
        mCurrentTime = 0;
        mWaitToPlay  = true;
    }

    public void play() {
        // @brief
        // 재생합니다.

        if (!mWaitToPlay && mAudioPlayer.isPaused()) {
            // Resume path: the paused player keeps its own position, so no seek is needed here.
            mAudioPlayer.resume();

            if (mPlayingTime.getEndTime() > 0 && mEndTimer == null) {
                startEndTimer();
            }
        }
        else {
            // Load path, taken for a new URL or any player that is not paused, such as a stopped
            // one, which then restarts at begin time plus mCurrentTime.
            mAudioPlayer.playWithURL(mURL, null);

            // 재생 시작 후 잠시 기다렸다가 시작 위치로 seek 합니다.
            BaseKit.performBlockAfterDelay(50, new Runnable() {
                @Override
                public void run() {
                    // Seeks to an absolute position: with begin 1000 and offset 2500, the player
                    // jumps to 3500.
                    mAudioPlayer.seekToTime(mPlayingTime.getBeginTime() + mCurrentTime);
                }
            });

            // The end timer runs only when the window has an end time; an end time of zero means
            // play to the natural end.
            if (mPlayingTime.getEndTime() > 0 && mEndTimer == null) {
                startEndTimer();
            }

            mWaitToPlay = false;
        }
    }

    public void pause() {
        // @brief
        // 재생을 일시 멈춥니다.

        if (mAudioPlayer.isPlaying()) {
            // Stores the position as an offset clamped at zero: absolute 3500 with begin 1000
            // stores 2500, and a position before the begin time stores 0.
            mCurrentTime = Math.max(mAudioPlayer.getCurrentTime() - mPlayingTime.getBeginTime(), 0);
            mAudioPlayer.pause();

            if (mPlayingTime.getEndTime() > 0 && mEndTimer != null) {
                stopEndTimer();
            }
        }
    }

    public void stop() {
        // @brief
        // 재생을 정지합니다.

        if (mAudioPlayer.isStopped() == false) {
            // The end timer is cancelled so it cannot fire on a stopped clip and report a second
            // finish.
            mAudioPlayer.stop();

            if (mPlayingTime.getEndTime() > 0 && mEndTimer != null) {
                stopEndTimer();
            }
        }
    }

    public void setCurrentTime(long currentTime) {
        // @brief
        // 재생 위치를 변경합니다.
        // @param currentTime: 지정할 재생 위치

        mCurrentTime = currentTime;

        // When stopped, the offset is only stored, and the next play() seeks to it. A paused
        // player is moved now, because play() resumes it where it is.
        if (mAudioPlayer.isPlaying() || mAudioPlayer.isPaused()) {
            mAudioPlayer.seekToTime(mPlayingTime.getBeginTime() + mCurrentTime);
        }
    }

    public long getCurrentTime() {
        // @brief
        // 재생중인 위치를 반환합니다.

        if (mAudioPlayer.isPlaying()) {
            // Live offset while playing; otherwise the stored offset set by pause or
            // setCurrentTime is returned.
            return Math.max(mAudioPlayer.getCurrentTime() - mPlayingTime.getBeginTime(), 0);
        }
        else {
            return mCurrentTime;
        }
    }

    public long getDuration() {
        // @brief
        // 재생 시간을 반환합니다.

        if (mPlayingTime.getEndTime() == 0) {
            // With no end time, the length runs from begin to the media's end: duration 10000 with
            // begin 1000 gives 9000, and 0 before the duration is known.
            return Math.max(mDuration - mPlayingTime.getBeginTime(), 0);
        }
        else {
            // Fixed window: begin 1000 and end 5000 give 4000, without waiting for the media's
            // duration.
            return mPlayingTime.getEndTime() - mPlayingTime.getBeginTime();
        }
    }

    public boolean isPlaying() {
        // @brief
        // 재생중 여부를 반환합니다.

        if (mAudioPlayer.isPlaying()) {
            return true;
        }

        return false;
    }

    public boolean isPaused() {
        // @brief
        // 재생이 일시 멈춤 상태인지 여부를 반환합니다.

        if (mAudioPlayer.isPaused()) {
            return true;
        }

        return false;
    }

    public boolean isStopped() {
        if (mAudioPlayer.isStopped()) {
            return true;
        }

        return false;
    }

    public void mute() {
        // @brief
        // 음소거를 설정합니다.

        mAudioPlayer.setMuted(true);
    }

    public void unmute() {
        // @brief
        // 음소거를 해제합니다.

        mAudioPlayer.setMuted(false);
    }

    public boolean isMuted() {
        return mAudioPlayer.isMuted();
    }

    public void setRate(float rate) {
        mAudioPlayer.setRate(rate);
    }

    public float getRate() {
        return mAudioPlayer.getRate();
    }

    // @private

    private void startEndTimer() {
        // @brief
        // end 타이머를 시작합니다.

        mEndTimer = TimerUtils.createScheduledTimer(
                100,
                true,
                false,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Messages can still arrive after stopEndTimer has cleared the field, so a
                        // null field means the timer was cancelled and the tick is ignored.
                        if (mEndTimer != null) {
                            handleEndTimer();
                        }
                    }
                });
    }

    private void stopEndTimer() {
        // @brief
        // end 타이머를 종료합니다.

        mEndTimer.cancel();
        // Clearing the field lets play() start a new timer, since it starts one only when the
        // field is null.
        mEndTimer = null;
    }

    private void handleEndTimer() {
        // @brief
        // end 타이머가 발동되어 처리합니다.

        if (mPlayingTime.getEndTime() < mAudioPlayer.getCurrentTime()) {
            // The end time is compared with the absolute player position, so an end of 5000 stops
            // once the position passes 5000, whatever the begin time.
            stop();

            if (mDelegate != null) {
                mDelegate.audioPlayerDidFinishPlayingSuccessfully(this, true);
            }
        }
    }

    // @MKAudioPlayerDelegate implements

    @Override
    public void audioPlayerDidChangeState(MKAudioPlayer audioPlayer, MKAudioPlayer.State state) {
        if (state == MKAudioPlayer.State.Running) {
            // The duration is read only once playback is running, so getDuration reports 0 until
            // this state arrives.
            mDuration = mAudioPlayer.getDuration();
        }
    }

    @Override
    public void audioPlayerDidFinishPlaying(MKAudioPlayer audioPlayer) {
        // A natural end of the media is reported as a successful finish.
        if (mDelegate != null) {
            mDelegate.audioPlayerDidFinishPlayingSuccessfully(this, true);
        }
    }

    @Override
    public void audioPlayerDidOccurError(MKAudioPlayer audioPlayer, int error) {
        // Any error code is reported as an unsuccessful finish; the code itself is not passed on.
        if (mDelegate != null) {
            mDelegate.audioPlayerDidFinishPlayingSuccessfully(this, false);
        }
    }

    public void release() {
        if (mEndTimer != null) {
            stopEndTimer();
        }
        // The timer is cancelled first so no tick reaches a released player.
        mAudioPlayer.release();
    }
}
