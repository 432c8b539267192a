/*
 * Plays a YouTube video by id through a BKYouTubeView inside a vendor video object view, following
 * the same load-on-setObject or load-on-activate and unload-on-deactivate cycle as the web video
 * view. setObject first applies the related-videos, ad-blocking, quality and simulated-fullscreen
 * settings to the player and then reads "video-id" and the begin/end times. While a video is
 * loaded, valueForProperty answers "video-id", "title", "author", "current-time" and "duration"
 * from the live player. Play, pause and stop also schedule or cancel background playback.
 * Not-available events are routed to an action and a script chosen per reason, with generic
 * property keys as the fallback. Info labels are refreshed on the ready and playing events.
 */
package net.jalsavo.papyrus;

import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;

import net.jalsavo.papyrus.basekit.BKMediaTime;
import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.basekit.BKWebVideoView;
import net.jalsavo.papyrus.basekit.BKYouTubeView;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.basekit.UIView;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

public class PapyrusYouTubeView extends PapyrusVendorVideoView implements BKWebVideoView.Delegate {
    /**
     * Assigned in loadVideoView; setObject and all forwarding methods dereference it, so the
     * player must exist before setObject is called.
     */
    protected BKYouTubeView mVideoView;
    /**
     * True from loadVideoForID until unloadVideo; it also gates the live values in
     * valueForProperty and the one-time alternate control in loadVideoForID.
     */
    protected boolean mVideoLoaded;

    /**
     * A null id disables every load path until setVideoID supplies one.
     */
    private String mVideoID;
    /**
     * Retained in setPreviewImage and released there and in release.
     */
    private UIImage mPreviewImage;

    /**
     * getSizeWithHelper
     */

    public static Size getSizeWithHelper(PapyrusObjectHelper helper, Rect bounds) {
        return PapyrusVideoObjectView.getSizeWithHelper(helper, bounds);
    }

    /**
     * Constructor
     */

    public PapyrusYouTubeView(Context context, Rect bounds) {
        super(context, bounds);
    }

    /**
     * Target Object
     */

    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        // These settings are applied before any load so the first load already uses them.
        setShowsRelated(boolValueForProperty("shows-related", false));
        setBlocksAds(boolValueForProperty("blocks-ads", false));
        // The default is the player's current quality, so a missing "quality" property leaves it
        // unchanged.
        setQuality(valueForProperty("quality", mVideoView.getQuality()));

        mVideoID = valueForProperty("video-id", null);
        // simulatesFullscreen() is passed on from the inherited settings before loading.
        mVideoView.setSimulatesFullscreen(simulatesFullscreen());

        // Without loadsImmediately() the load waits for didActivate.
        if (loadsImmediately() && mVideoID != null) {
            BKMediaTime mediaTime = new BKMediaTime();
            mediaTime.setBeginTime(timeIntervalForProperty("begin-time"));
            mediaTime.setEndTime(timeIntervalForProperty("end-time"));

            loadVideoForID(mVideoID, mediaTime);
        }
    }

    /**
     * The id is stored even on a destroyed view, but only a live view with a non-null id loads it;
     * null leaves the current video loaded.
     */
    public void setVideoID(String videoID, BKMediaTime mediaTime) {
        mVideoID = videoID;
        if (destroyed()) {
            return;
        }

        if (mVideoID != null) {
            loadVideoForID(mVideoID, mediaTime);
        }
    }

    public String getVideoID() {
        return mVideoID;
    }

    /**
     * Bindings
     */

    public void setPlaysInline(boolean inline) {
        mVideoView.setPlaysInline(inline);
    }

    public boolean playsInline() {
        return mVideoView.playsInline();
    }

    public void setControlHidden(boolean hidden) {
        mVideoView.setControlHidden(hidden);
    }

    public boolean isControlHidden() {
        return mVideoView.isControlHidden();
    }

    public void setInfoHidden(boolean hidden) {
        mVideoView.setInfoHidden(hidden);
    }

    public boolean isInfoHidden() {
        return mVideoView.isInfoHidden();
    }

    public void setSubtitleHidden(boolean hidden) {
        mVideoView.setSubtitleHidden(hidden);
    }

    public boolean isSubtitleHidden() {
        return mVideoView.isSubtitleHidden();
    }

    public void setFullscreenDisabled(boolean disabled) {
        mVideoView.setFullscreenDisabled(disabled);
    }

    public boolean isFullscreenDisabled() {
        return mVideoView.isFullscreenDisabled();
    }

    @Override
    public void setPreviewImage(UIImage image) {
        mVideoView.setPreviewImage(image);
        releaseImage(mPreviewImage);
        mPreviewImage = retainImage(image);
    }

    @Override
    public UIImage getPreviewImage() {
        return mPreviewImage;
    }

    public void setMinimumPreviewTime(long time) {
        mVideoView.setMinimumPreviewTime(time);
    }

    public long getMinimumPreviewTime() {
        return mVideoView.getMinimumPreviewTime();
    }

    public void setMinimumControlTime(long time) {
        mVideoView.setMinimumControlTime(time);
    }

    public long getMinimumControlTime() {
        return mVideoView.getMinimumControlTime();
    }

    public void setRate(float rate) {
        mVideoView.setRate(rate);
    }

    public float getRate() {
        return mVideoView.getRate();
    }

    public void setVolume(float volume) {
        mVideoView.setVolume(volume);
    }

    public float getVolume() {
        return mVideoView.getVolume();
    }

    public void setRepeats(boolean repeats) {
        mVideoView.setRepeats(repeats);
    }

    public boolean repeats() {
        return mVideoView.repeats();
    }

    public void setMirrors(boolean mirrors) {
        mVideoView.setMirrors(mirrors);
    }

    public boolean mirrors() {
        return mVideoView.mirrors();
    }

    public void setQuality(String quality) {
        mVideoView.setQuality(quality);
    }

    public String getQuality() {
        return mVideoView.getQuality();
    }

    public void setShowsRelated(boolean showsRelated) {
        mVideoView.setShowsRelated(showsRelated);
    }

    public boolean showsRelated() {
        return mVideoView.showsRelated();
    }

    public void setBlocksAds(boolean blocksAds) {
        mVideoView.setBlocksAds(blocksAds);
    }

    public boolean blocksAds() {
        return mVideoView.blocksAds();
    }

    /**
     * Both this view and the embedded player receive the flag, so touches are blocked or allowed
     * on both.
     */
    public void setUserInteractionEnabled(boolean userInteractionEnabled) {
        super.setUserInteractionEnabled(userInteractionEnabled);
        mVideoView.setUserInteractionEnabled(userInteractionEnabled);
    }

    /**
     * Activation
     */

    protected void didActivate() {
        // An immediate video is loaded again here after a deactivation unloaded it.
        if ((! loadsImmediately() || ! mVideoLoaded) && mVideoID != null) {
            BKMediaTime mediaTime = new BKMediaTime();
            mediaTime.setBeginTime(timeIntervalForProperty("begin-time"));
            mediaTime.setEndTime(timeIntervalForProperty("end-time"));

            loadVideoForID(mVideoID, mediaTime);
        }

        super.didActivate();
    }

    protected void didDeactivate() {
        // The inherited deactivation runs before the video is unloaded, which also detaches the
        // delegate.
        super.didDeactivate();

        unloadVideo();
    }

    public String getValue() {
        if (mVideoLoaded) {
            // While loaded, the value is the id the player reports; otherwise the inherited value
            // is used.
            return mVideoView.getVideoID();
        } else {
            return super.getValue();
        }
    }

    /**
     * Live answers are given only while a video is loaded; other properties, or any property when
     * nothing is loaded, fall back to the inherited lookup.
     */
    public String valueForProperty(String property) {
        if (mVideoLoaded) {
            if (property.equals("video-id")) {
                return mVideoView.getVideoID();
            }
            if (property.equals("title")) {
                return mVideoView.getTitle();
            }
            if (property.equals("author")) {
                return mVideoView.getAuthor();
            }
            if (property.equals("current-time")) {
                long currentTime = mVideoView.getCurrentTime();
                // Player times are in milliseconds and are returned as seconds, so 83500 becomes
                // 83.5 before formatting.
                double seconds = currentTime / 1000.0;
                return NSString.getStringWithDouble(seconds);
            }
            if (property.equals("duration")) {
                long duration = mVideoView.getDuration();
                // Converted the same way as current-time: 240000 milliseconds is reported as 240.0
                // seconds.
                double seconds = duration / 1000.0;
                return NSString.getStringWithDouble(seconds);
            }
        }
        return super.valueForProperty(property);
    }

    /**
     * Playback
     */

    public void play() {
        mVideoView.play();
        // Background playback is scheduled only when shouldPlayInBackground() is true; pause and
        // stop cancel it under the same condition.
        if (shouldPlayInBackground()) {
            schedulePlayingForBackground();
        }
    }

    public void pause() {
        mVideoView.pause();
        if (shouldPlayInBackground()) {
            cancelPlayingForBackground();
        }
    }

    public void stop() {
        mVideoView.stop();
        if (shouldPlayInBackground()) {
            cancelPlayingForBackground();
        }
    }

    public void seekTo(long time) {
        mVideoView.seekTo(time);
    }

    public long getCurrentTime() {
        return mVideoView.getCurrentTime();
    }

    public long getDuration() {
        return mVideoView.getDuration();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public boolean isPaused() {
        return mVideoView.isPaused();
    }

    public boolean isStopped() {
        return mVideoView.isStopped();
    }

    public void mute() {
        mVideoView.mute();
    }

    public void unmute() {
        mVideoView.unmute();
    }

    public void enterFullscreen() {
        mVideoView.enterFullscreen();
    }

    public void exitFullscreen() {
        mVideoView.exitFullscreen();
    }

    public boolean isFullscreenMode() {
        return mVideoView.isFullscreenMode();
    }

    /**
     * Implementation
     */

    protected void loadVideoForID(String videoID, BKMediaTime mediaTime) {
        // This view is the delegate again after an unload detached it.
        mVideoView.setDelegate(this);
        mVideoView.loadWithVideoID(videoID, mediaTime);

        // The alternate control is shown only on the first load after an unload; switching ids
        // with setVideoID while loaded does not show it again.
        if (! mVideoLoaded) {
            if (boolValueForProperty("shows-alternate-control", false)) {
                mVideoView.showAlternateControl();
            }
        }

        // Set after loading, so the next load in the same span skips the alternate control.
        mVideoLoaded = true;
    }

    protected void unloadVideo() {
        // The player's unload() runs only while loaded; the delegate is cleared in every case.
        if (mVideoLoaded) {
            mVideoView.unload();
        }
        mVideoView.setDelegate(null);
        mVideoLoaded = false;
    }

    /**
     * Controls
     */

    protected void configureControls() {
        super.configureControls();
        // The inherited controls are configured before the player's own; resetControls uses the
        // same order.
        mVideoView.configureControls();
    }

    protected void resetControls() {
        super.resetControls();
        mVideoView.resetControls();
    }

    protected void loadVideoView() {
        mVideoView = new BKYouTubeView(getContext(), getBounds());
        mVideoView.setAutoresizingMask(0);
        mVideoView.setBackgroundColor(Color.BLACK);
        // The delegate is set at creation so player events arrive before the first load.
        mVideoView.setDelegate(this);
        addView(mVideoView);
    }

    protected UIView getVideoView() {
        return mVideoView;
    }

    protected void lockVideoControl() {
        mVideoView.lockControl();
    }

    protected void unlockVideoControl() {
        mVideoView.unlockControl();
    }

    protected String getTitleForVideo() {
        return mVideoView.getTitle();
    }

    protected String getAuthorForVideo() {
        return mVideoView.getAuthor();
    }

    /**
     * Scripting
     */

    protected void performActionWhenNotAvailableForReason(String reason) {
        // For a reason R the key "action-when-not-available@R" is tried first, then the plain
        // "action-when-not-available"; with neither set nothing fires.
        String key = String.format("action-when-not-available@%s", reason);
        String action = valueForProperty(key, null);
        if (action == null) {
            action = valueForProperty("action-when-not-available", null);
        }

        HashMap<String, Object> paramsMap = null;

        if (action != null) {
            key = String.format("params-when-not-available@%s", reason);
            // Params are looked up only when an action was found; a null or empty map for the
            // reason key falls back to the generic params key.
            paramsMap = paramsForProperty(key);
            if (paramsMap == null || paramsMap.size() == 0) {
                paramsMap = paramsForProperty("params-when-not-available");
            }
        }

        if (action != null) {
            // The map may still be null when neither key has params.
            PapyrusDataActionParams params = new PapyrusDataActionParams(paramsMap);
            getDelegate().objectViewDidFireAction(this, action, params);
        }
    }

    protected void performScriptWhenNotAvailableForReason(String reason) {
        // The script follows the same reason-first then generic lookup as the action.
        String key = String.format("script-when-not-available@%s", reason);

        String script = valueForProperty(key, null);
        if (script == null) {
            script = valueForProperty("script-when-not-available", null);
        }

        if (script != null) {
            // The form name is resolved the same way, reason key then generic key, and may remain
            // null.
            key = String.format("form-when-not-available@%s", reason);
            String formName = valueForProperty(key, null);
            if (formName == null) {
                formName = valueForProperty("form-when-not-available", null);
            }

            getDelegate().objectViewDidRequestToPerformScript(this, script, formName);
        }
    }

    /**
     * BKWebVideoViewDelegate
     */

    public void webVideoViewDidInitializeVideo(BKWebVideoView videoView) {
    }

    public void webVideoViewNotAvailable(BKWebVideoView videoView, String reason) {
        // The action fires before the script, as in every other event handler here.
        performActionWhenNotAvailableForReason(reason);
        performScriptWhenNotAvailableForReason(reason);
    }

    public void webVideoViewDidShowPreview(BKWebVideoView videoView) {
        performActionWhenPreview();
        performScriptWhenPreview();
    }

    public void webVideoViewDidReadyToPlay(BKWebVideoView videoView) {
        performActionWhenReady();
        performScriptWhenReady();
        // Labels are refreshed once the player is ready and again when playback starts.
        updateInfoLabels();
    }

    public void webVideoViewDidStartPlaying(BKWebVideoView videoView) {
        performActionWhenPlaying();
        performScriptWhenPlaying();
        updateInfoLabels();
    }

    public void webVideoViewDidPausePlaying(BKWebVideoView videoView) {
        performActionWhenPaused();
        performScriptWhenPaused();
    }

    public void webVideoViewDidFinishPlaying(BKWebVideoView videoView, boolean finished) {
        // finished true runs the finished hooks; false means playback stopped early and runs the
        // stopped hooks.
        if (finished) {
            performActionWhenFinished();
            performScriptWhenFinished();
        } else {
            performActionWhenStopped();
            performScriptWhenStopped();
        }
    }

    public void webVideoViewDidBeginFullscreen(BKWebVideoView videoView) {
        // Without an owner delegate the fullscreen change is not reported.
        if (getDelegate() != null) {
            getDelegate().objectViewWillMaximizeContent(this);
        }
    }

    public void webVideoViewDidEndFullscreen(BKWebVideoView videoView) {
        if (getDelegate() != null) {
            getDelegate().objectViewDidRestoreContent(this);
        }
    }

    public BKView getPreviewViewForWebVideoView(BKWebVideoView videoView) {
        // The player takes its preview, alternate and fullscreen control views from these
        // inherited fields.
        return mPreviewView;
    }

    public BKView getAlternateControlForWebVideoView(BKWebVideoView videoView) {
        return mAlternateControl;
    }

    public BKView getFullscreenControlForWebVideoView(BKWebVideoView videoView) {
        return mFullscreenControl;
    }

    /**
     * UIResponder
     */

    public void release() {
        // The inherited release runs first; then the video is unloaded, the player detached and
        // released, and the retained preview image dropped.
        super.release();

        if (mVideoLoaded) {
            mVideoView.unload();
        }
        mVideoView.setDelegate(null);
        mVideoView.release();

        releaseImage(mPreviewImage);
        mPreviewImage = null;
    }
}
