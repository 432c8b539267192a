/*
 * Keeps one shared session that stores an audio category and an option bitmask and applies them
 * when it is activated. setCategory only records the values; setActive(true) uses the category to
 * decide whether to request or abandon audio focus and whether to start or stop the main
 * activity's media service. setActive(false) abandons focus and stops the service whatever the
 * category is. The shared app delegate, not this object, is the listener registered for focus
 * changes.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.media.AudioManager;

/**
 * An object that communicates to the system how you intend to use audio in your app.
 */

public class AVAudioSession implements AudioManager.OnAudioFocusChangeListener {

    public static final String AVAudioSessionCategoryPlayback       = "Playback";
    public static final String AVAudioSessionCategoryRecord         = "Record";
    public static final String AVAudioSessionCategoryPlayAndRecord  = "PlayAndRecord";
    public static final String AVAudioSessionCategorySoloAmbient    = "SoloAmbient";
    public static final String AVAudioSessionCategoryAmbient        = "Ambient";

    /**
     * Bit flags meant to be ORed into the options passed to setCategory; only DuckOthers changes
     * how focus is requested.
     */
    public static final int AVAudioSessionCategoryOptionMixWithOthers = 1<<0;
    public static final int AVAudioSessionCategoryOptionDuckOthers    = 1<<1;

    private String mCategory;
    private int mOptions;

    // Singleton Pattern
    private static AVAudioSession sSharedInstance;
    private static DispatchOnce sSharedInstanceOnce = new DispatchOnce();

    public static AVAudioSession getSharedInstance() {
        // The instance is created on the first call through DispatchOnce, and later calls return
        // the same object.
        sSharedInstanceOnce.dispatchOnce(new RunBlock() {
            @Override
            public void run(Object result) {
                sSharedInstance = new AVAudioSession();
            }
        });
        return sSharedInstance;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private AVAudioSession() {
        // SoloAmbient is the default, so setActive(true) before any setCategory abandons focus and
        // leaves the media service alone.
        mCategory = AVAudioSessionCategorySoloAmbient;
    }

    /**
     * Always returns true and takes effect only on the next setActive call.
     */
    public boolean setCategory(String category, int options) {
        mCategory = category;
        mOptions = options;
        return true;
    }

    public String getCategory() {
        return mCategory;
    }

    public boolean setActive(boolean active) {
        if (active) {
            if (shouldRequestAudioFocusForCategory(mCategory)) {
                requestAudioFocusForCategory(mCategory, mOptions);
                // Record requests focus but stops the service, while Playback and PlayAndRecord
                // request focus and start it.
                if (shouldStartMediaServiceForCategory(mCategory))
                    startMediaService();
                else
                    stopMediaService();
            }
            else {
                abandonAudioFocus();
            }
        }
        else {
            abandonAudioFocus();
            stopMediaService();
        }
        return true;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void requestAudioFocusForCategory(String category, int options) {
        AudioManager am = (AudioManager) BaseKit.getSystemService(Context.AUDIO_SERVICE);
        // With DuckOthers, other apps only lower their volume while this one has focus.
        int focusGain = ((options & AVAudioSessionCategoryOptionDuckOthers) != 0)
                ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN;
        // Focus is requested for the music stream, with the shared app delegate as the listener.
        am.requestAudioFocus(BKAppDelegate.getSharedDelegate(), AudioManager.STREAM_MUSIC, focusGain);
    }

    private void abandonAudioFocus() {
        AudioManager am = (AudioManager) BaseKit.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(BKAppDelegate.getSharedDelegate());
    }

    /**
     * Any category string other than the two ambient ones, including an unknown one, counts as
     * needing focus.
     */
    private boolean shouldRequestAudioFocusForCategory(String category) {
        if (category.equals(AVAudioSessionCategorySoloAmbient)) {
            return false;
        }
        else if (category.equals(AVAudioSessionCategoryAmbient)) {
            return false;
        }
        else {
            return true;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    private void startMediaService() {
        UIMainViewController mainViewController = (UIMainViewController) BaseKit.getMainActivity();
        mainViewController.startMediaService();
    }

    private void stopMediaService() {
        UIMainViewController mainViewController = (UIMainViewController) BaseKit.getMainActivity();
        mainViewController.stopMediaService();
    }

    private boolean shouldStartMediaServiceForCategory(String category) {
        if (category.equals(AVAudioSessionCategoryPlayback))
            return true;
        if (category.equals(AVAudioSessionCategoryPlayAndRecord))
            return true;
        return false;
    }


    @Override
    public void onAudioFocusChange(int focusChange) {

    }
}
