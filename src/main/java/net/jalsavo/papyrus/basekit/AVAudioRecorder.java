/*
 * Wraps MediaRecorder so a caller configures it from a string-keyed settings map, then prepares
 * and records only after the RECORD_AUDIO permission request returns a result. Elapsed time is
 * tracked by hand: mCurrentTime holds time banked at each pause, and mLastRecordDate marks the
 * start of the running span. Completion and errors reach the caller through the Delegate. The
 * expected order is construct, setDelegate, prepareToRecord, record, then any pause/record cycles,
 * then stop.
 */
package net.jalsavo.papyrus.basekit;

import android.Manifest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

import java.util.Date;
import java.util.HashMap;

/**
 * A recorder that records audio.
 */

public class AVAudioRecorder extends MediaRecorder implements MediaRecorder.OnErrorListener {

    /**
     * Called with true after stop(), and with false when prepare() throws or the recorder reports
     * an error.
     */
    public interface Delegate {
        public void audioRecorderDidFinishRecordingSuccessfully(AVAudioRecorder recorder, boolean successfully);
    }

    private Delegate mDelegate;
    private Date mLastRecordDate;
    /**
     * Milliseconds banked from earlier record-to-pause spans; cleared by stop().
     */
    private long mCurrentTime;
    private boolean mRecording;
    private boolean mPaused;

    // -----------------------------------------------------------------------------------------------------------------

    public AVAudioRecorder(Uri url, HashMap<String,Integer> recordSettings) {
        super();

        // Each setting is applied only when its key is present, and these calls follow
        // MediaRecorder's required order: source, then format, then encoder and its parameters.
        if (recordSettings.containsKey("AudioSource"))
            setAudioSource(recordSettings.get("AudioSource"));
        if (recordSettings.containsKey("OutputFormat"))
            setOutputFormat(recordSettings.get("OutputFormat"));
        if (recordSettings.containsKey("AudioEncoder"))
            setAudioEncoder(recordSettings.get("AudioEncoder"));
        if (recordSettings.containsKey("EncodingBitRate"))
            setAudioEncodingBitRate(recordSettings.get("EncodingBitRate"));
        if (recordSettings.containsKey("SamplingRate"))
            setAudioSamplingRate(recordSettings.get("SamplingRate"));

        setOutputFile(url.getPath());
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;

        // The error listener is registered only here, so recorder errors reach the delegate only
        // after a delegate has been set.
        setOnErrorListener(this);
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * prepare() runs only once RECORD_AUDIO is granted. If it is not granted, nothing happens and
     * no callback fires. If prepare() fails, the delegate is told the recording did not succeed.
     */
    public void prepareToRecord() {
        RunBlock handler = new RunBlock() {
            @Override
            public void run(Object result) {
                try {
                    AVAudioRecorder.this.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    didFinishRecording(false);
                }
            }
        };
        requestRecordPermission(handler);
    }

    public void record() {
        RunBlock handler = new RunBlock() {
            @Override
            public void run(Object result) {
                // After pause() the recorder is resumed; it can't be started again.
                try {
                    if (mPaused) {
                        AVAudioRecorder.this.resume();
                    } else {
                        AVAudioRecorder.this.start();
                    }

                    // Starts a new timing span; pause() or getCurrentTime() adds the time since
                    // this date to the banked total.
                    mLastRecordDate = new Date();
                    mRecording = true;
                    mPaused = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        requestRecordPermission(handler);
    }

    @Override
    public void pause() {
        if (mLastRecordDate != null) {
            // MediaRecorder can pause only from API 24 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.pause();
                mPaused = true;
            }
            Date current = new Date();
            // Banks the span since the last record(). For example, a record at 1000 ms and a pause
            // at 4500 ms add 3500.
            mCurrentTime += (current.getTime() - mLastRecordDate.getTime());
        }

        mLastRecordDate = null;
        mRecording = false;
    }

    @Override
    public void stop() {
        super.stop();

        // The success callback is scheduled to run 10 ms later rather than being called directly.
        BaseKit.performBlockAfterDelay(10L, new Runnable() {
            @Override
            public void run() {
                didFinishRecording(true);
            }
        });

        mCurrentTime = 0L;
        mLastRecordDate = null;
        mRecording = false;
        mPaused = false;
    }

    /**
     * Returns the banked time plus any running span. For example, with 3500 banked and a resume at
     * 10000, a call at 12000 returns 5500.
     */
    public long getCurrentTime() {
        long currentTime = mCurrentTime;
        if (mLastRecordDate != null) {
            Date current = new Date();
            currentTime += (current.getTime() - mLastRecordDate.getTime());
        }
        return currentTime;
    }

    public boolean isRecording() {
        return mRecording;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void requestRecordPermission(final RunBlock handler) {
        RunBlock permissionHandler = new RunBlock() {
            @Override
            public void run(Object result) {
                String permission = (String) result;
                // A null result means the permission was not granted, and then the wrapped handler
                // is never run.
                if (permission != null) {
                    handler.run(null);
                }
            }
        };
        BaseKit.requestPermission(Manifest.permission.RECORD_AUDIO, permissionHandler);
    }

    private void didFinishRecording(boolean successfully) {
        if (mDelegate != null) {
            mDelegate.audioRecorderDidFinishRecordingSuccessfully(this, successfully);
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        didFinishRecording(false);
    }

}
