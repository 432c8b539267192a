/*
 * Wraps a BKWebVideoView player in a Papyrus object view and loads it from the object's "url"
 * property with a begin/end time window. The load happens in setObject when loadsImmediately() is
 * true, otherwise in didActivate, and didDeactivate unloads it again. The mVideoLoaded flag is the
 * shared state that load, unload, getValue and release consult to know whether the player holds a
 * video. Binding and playback calls forward straight to the player. As the player's delegate, this
 * view turns its preview, ready, playing, paused, finished, stopped and fullscreen events into the
 * inherited action and script hooks or owner notifications.
 */
package net.jalsavo.papyrus;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import net.jalsavo.papyrus.basekit.BKMediaTime;
import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.basekit.BKWebVideoView;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.basekit.UIView;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;
import net.jalsavo.papyrus.store.DisplayUnit;

public class PapyrusWebVideoView extends PapyrusVideoObjectView implements BKWebVideoView.Delegate {
    /**
     * Assigned in loadVideoView; every binding and playback method dereferences it, so they need
     * loadVideoView to have run first.
     */
    protected BKWebVideoView mVideoView;
    /**
     * True from loadVideoForURL until unloadVideo; it decides whether the player's unload() is
     * called and whether getValue reports the player's URL.
     */
    protected boolean mVideoLoaded;

    /**
     * Kept even when setURL is refused on a destroyed view, so getURL and getMediaName still
     * report it.
     */
    private Uri mURL;
    /**
     * Holds the image retained in setPreviewImage, balanced by releaseImage there and in release.
     */
    private UIImage mPreviewImage;

    /**
     * getSizeWithHelper
     */

    public static Size getSizeWithHelper(PapyrusObjectHelper helper, Rect bounds) {
        // Sizing is the same as for any video object view.
        return PapyrusVideoObjectView.getSizeWithHelper(helper, bounds);
    }

    /**
     * Constructor
     */

    public PapyrusWebVideoView(Context context, Rect bounds) {
        super(context, bounds);
    }

    /**
     * Target Object
     */

    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        // A null result skips every load path until setURL supplies a URL.
        mURL = URLForProperty("url");

        // Loading happens here only when loadsImmediately() is true. Otherwise didActivate does
        // it, so each path loads once; didActivate loads again what a deactivation unloaded.
        if (loadsImmediately() && mURL != null) {
            BKMediaTime mediaTime = new BKMediaTime();
            mediaTime.setBeginTime(timeIntervalForProperty("begin-time"));
            mediaTime.setEndTime(timeIntervalForProperty("end-time"));

            loadVideoForURL(mURL, mediaTime);
        }
    }

    /**
     * The URL is stored before the destroyed check, but only a live view with a non-null URL loads
     * it; passing null leaves any current video loaded.
     */
    public void setURL(Uri url, BKMediaTime mediaTime) {
        mURL = url;
        if (destroyed()) {
            return;
        }

        if (mURL != null) {
            loadVideoForURL(mURL, mediaTime);
        }
    }

    public Uri getURL() {
        return mURL;
    }

    /**
     * Bindings
     */

    public void setRepeats(boolean repeats) {
        mVideoView.setRepeats(repeats);
    }

    public boolean repeats() {
        return mVideoView.repeats();
    }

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

    public void setPreviewImage(UIImage image) {
        // The player gets the new image first; the old retained image is then released and the new
        // one retained in its place.
        mVideoView.setPreviewImage(image);
        releaseImage(mPreviewImage);
        mPreviewImage = retainImage(image);
    }

    public UIImage getPreviewImage() {
        return mPreviewImage;
    }

    public void setMediaName(String mediaName, BKMediaTime mediaTime) {
        // A media name is simply the URL string, parsed by NSURL.
        setURL(NSURL.getURLWithString(mediaName), mediaTime);
    }

    public String getMediaName() {
        // Reports the stored URL, not the one the player holds; compare getValue.
        return NSURL.getAbsoluteString(mURL);
    }

    public String getMediaNameForDisplayUnit(DisplayUnit displayUnit) {
        // Reads the "url" entry of the display unit's data dictionary and returns null when it is
        // absent.
        Uri url = NSDictionary.getURLForKey(displayUnit.getDataDict(), "url");
        if (url != null) {
            return NSURL.getAbsoluteString(url);
        }

        return null;
    }

    /**
     * Activation
     */

    protected void didActivate() {
        // With loadsImmediately() false every activation loads; with it true, a video already
        // loaded by setObject is skipped, but one unloaded by didDeactivate has mVideoLoaded false
        // and is loaded again.
        if ((! loadsImmediately() || ! mVideoLoaded) && mURL != null) {
            BKMediaTime mediaTime = new BKMediaTime();
            mediaTime.setBeginTime(timeIntervalForProperty("begin-time"));
            mediaTime.setEndTime(timeIntervalForProperty("end-time"));

            loadVideoForURL(mURL, mediaTime);
        }

        // The video is loaded before the inherited activation runs.
        super.didActivate();
    }

    /**
     * unloadVideo also detaches this view as the player's delegate, so no callbacks arrive after
     * deactivation; the next load attaches it again.
     */
    protected void didDeactivate() {
        super.didDeactivate();

        unloadVideo();
    }

    public String getValue() {
        if (mVideoLoaded) {
            // While loaded, the value is the URL the player reports; otherwise the inherited value
            // is used.
            return NSURL.getAbsoluteString(mVideoView.getURL());
        } else {
            return super.getValue();
        }
    }

    /**
     * Playback
     */

    public void play() {
        mVideoView.play();
    }

    public void pause() {
        mVideoView.pause();
    }

    public void stop() {
        mVideoView.stop();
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

    /**
     * Implementation
     */

    protected void loadVideoForURL(Uri url, BKMediaTime mediaTime) {
        // This view is the delegate again after an unload detached it.
        mVideoView.setDelegate(this);
        mVideoView.loadWithURL(url, mediaTime);

        // This runs on every load, so each reload shows the alternate control again when the
        // property is true.
        if (boolValueForProperty("shows-alternate-control", false)) {
            mVideoView.showAlternateControl();
        }

        // Set only after loadWithURL returns, so a failing load leaves the flag unchanged.
        mVideoLoaded = true;
    }

    protected void unloadVideo() {
        // The player's unload() is called only while a video is loaded, but the delegate is
        // cleared in every case.
        if (mVideoLoaded) {
            mVideoView.unload();
        }
        mVideoView.setDelegate(null);
        mVideoLoaded = false;
    }

    /**
     * Controls
     */

    protected void loadVideoView() {
        // A mask of 0 turns off autoresizing.
        mVideoView = new BKWebVideoView(getContext(), getBounds());
        mVideoView.setAutoresizingMask(0);
        mVideoView.setBackgroundColor(Color.BLACK);
        // The delegate is also set here so player events arrive before the first load.
        mVideoView.setDelegate(this);
        addView(mVideoView);
    }

    protected UIView getVideoView() {
        return mVideoView;
    }

    /**
     * BKWebVideoViewDelegate
     */

    public void webVideoViewDidInitializeVideo(BKWebVideoView videoView) {
    }

    /**
     * Not-available events fire no action or script in this view.
     */
    public void webVideoViewNotAvailable(BKWebVideoView videoView, String reason) {
    }

    public void webVideoViewDidShowPreview(BKWebVideoView videoView) {
        performActionWhenPreview();
        performScriptWhenPreview();
    }

    public void webVideoViewDidReadyToPlay(BKWebVideoView videoView) {
        performActionWhenReady();
        performScriptWhenReady();
    }

    public void webVideoViewDidStartPlaying(BKWebVideoView videoView) {
        performActionWhenPlaying();
        performScriptWhenPlaying();
    }

    public void webVideoViewDidPausePlaying(BKWebVideoView videoView) {
        performActionWhenPaused();
        performScriptWhenPaused();
    }

    public void webVideoViewDidFinishPlaying(BKWebVideoView videoView, boolean finished) {
        // finished true means the end of the video was reached and runs the finished hooks; false
        // runs the stopped hooks.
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
        // These three getters hand the player the inherited control views it shows.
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
