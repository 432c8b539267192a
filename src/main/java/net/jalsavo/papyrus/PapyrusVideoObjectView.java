/*
 * Turns the object's properties into calls on abstract player setters, and maps the "play",
 * "pause" and "stop" actions onto abstract player methods; the actual player comes from a
 * subclass. Every setObject releases the previous control views and builds new ones. Each of the
 * three section-naming properties gets its own sbml view, sized to this view's bounds, with this
 * view as its delegate, and filled through this view's own delegate. The control views are
 * activated and deactivated along with this view. On release, background playing is cancelled
 * before the controls are freed.
 */
package net.jalsavo.papyrus;

import android.content.Context;

import java.util.ArrayList;

import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.basekit.UIImage;
import net.jalsavo.papyrus.basekit.UIView;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

/**
 * The shared part of the video objects: the player view (made by the subclass), its settings from
 * the object's properties, the preview and control views, the when-preview, -ready, -playing,
 * -paused, -finished and -stopped actions and scripts, the "play", "pause" and "stop" actions,
 * and playing on in the background ("plays-in-background").
 *
 * The preview and control views show the page sections named by "preview", "alternate-control"
 * and "fullscreen-control"; the player puts them over the video.
 */
public abstract class PapyrusVideoObjectView extends PapyrusSbmlObjectView {
    /**
     * Each control field is null when its property is absent, and is reset to null by
     * resetControls.
     */
    protected BKView mPreviewView;
    protected BKView mAlternateControl;
    protected BKView mFullscreenControl;

    /**
     * A video without a "height" is 16:9 at its width.
     */
    public static Size getSizeWithHelper(PapyrusObjectHelper helper, Rect bounds) {
        // Height is width times 9 over 16, so a width of 320 gives 180.
        return new Size(bounds.width, bounds.width * 9 / 16);
    }

    public PapyrusVideoObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
    public void initSubviews() {
        super.initSubviews();
        // The subclass's player view is made after the superclass has built its subviews.
        // didChangeSize later calls getVideoView, so a player must exist by then.
        loadVideoView();
    }

    /**
     * Makes the player view and adds it; getVideoView gives it.
     */
    protected abstract void loadVideoView();

    protected abstract UIView getVideoView();

    public abstract void setRepeats(boolean repeats);

    public abstract void setPlaysInline(boolean inline);

    public abstract void setControlHidden(boolean hidden);

    public abstract void setInfoHidden(boolean hidden);

    public abstract void setSubtitleHidden(boolean hidden);

    public abstract void setFullscreenDisabled(boolean disabled);

    public abstract void setPreviewImage(UIImage image);

    public abstract UIImage getPreviewImage();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    @Override
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        super.setObject(object, helper);

        // When a property is absent, every flag defaults to false except "plays-inline", which
        // defaults to true.
        setRepeats(boolValueForProperty("repeats", false));
        setPlaysInline(boolValueForProperty("plays-inline", true));
        setControlHidden(boolValueForProperty("control-hidden", false));
        setInfoHidden(boolValueForProperty("info-hidden", false));
        setSubtitleHidden(boolValueForProperty("subtitle-hidden", false));
        setFullscreenDisabled(boolValueForProperty("fullscreen-disabled", false));
        String previewImage = valueForProperty("preview-image");
        // An image is set only when one is named; otherwise the player's current preview image is
        // left as it is.
        if (previewImage != null) {
            setPreviewImage(helper.getResourceLoader().loadImageNamed(previewImage, true, false));
        }

        // Old controls are released before new ones load, so setting an object again does not keep
        // the previous section views alive.
        resetControls();
        configureControls();
    }

    @Override
    protected void didChangeSize(Size size) {
        super.didChangeSize(size);
        // Keeps the player view covering this view's whole bounds after every size change.
        getVideoView().setFrame(getBounds());
    }

    public boolean loadsImmediately() {
        return boolValueForProperty("loads-immediately", false);
    }

    public boolean simulatesFullscreen() {
        return boolValueForProperty("simulates-fullscreen", false);
    }

    @Override
    public void performAction(String action, PapyrusActionParams params) {
        // Any other action goes to the superclass, so these three names take precedence over any
        // handling of the same name there.
        if (action.equals("play")) {
            play();
        } else if (action.equals("pause")) {
            pause();
        } else if (action.equals("stop")) {
            stop();
        } else {
            super.performAction(action, params);
        }
    }

    //----------------------------------------------------------------------------------------------

    protected void configureControls() {
        // Loaded in a fixed order (preview, alternate, fullscreen); each uses whatever the current
        // object names.
        mPreviewView = loadControlForProperty("preview");
        mAlternateControl = loadControlForProperty("alternate-control");
        mFullscreenControl = loadControlForProperty("fullscreen-control");
    }

    protected void resetControls() {
        // Only the fields that hold sbml views are released. All three are then cleared, so
        // getControlViews yields nothing until configureControls runs again.
        for (PapyrusSbmlView controlView : getControlViews()) {
            controlView.release();
        }
        mPreviewView = null;
        mAlternateControl = null;
        mFullscreenControl = null;
    }

    private BKView loadControlForProperty(String property) {
        String section = valueForProperty(property);
        if (section == null) {
            return null;
        }
        // The control starts at this view's bounds and takes this view as its delegate, which then
        // makes its object views and hears when it has finished loading.
        PapyrusSbmlView controlView = new PapyrusSbmlView(getContext(), getBounds());
        controlView.setDelegate(this);
        // Filling the control with the named section is left to this view's delegate; the control
        // is returned right after that call.
        getDelegate().objectViewLoadSectionForIdentifier(this, section, controlView);
        return controlView;
    }

    private ArrayList<PapyrusSbmlView> getControlViews() {
        ArrayList<PapyrusSbmlView> controlViews = new ArrayList<>();
        // The instanceof check skips null fields as well as any non-sbml view.
        for (BKView view : new BKView[] {mPreviewView, mAlternateControl, mFullscreenControl}) {
            if (view instanceof PapyrusSbmlView) {
                controlViews.add((PapyrusSbmlView)view);
            }
        }
        return controlViews;
    }

    @Override
    protected void didActivate() {
        super.didActivate();
        // Control sections follow this view's activation, after the superclass has done its own.
        for (PapyrusSbmlView controlView : getControlViews()) {
            controlView.activateObjects();
        }
    }

    @Override
    protected void didDeactivate() {
        super.didDeactivate();
        // Deactivates every object in each control section, with no view kept active.
        for (PapyrusSbmlView controlView : getControlViews()) {
            controlView.deactivateObjects();
        }
    }

    /**
     * Images are freed by the garbage collector, so holding the reference is all the retaining
     * there is, and giving it up all the releasing.
     */
    protected UIImage retainImage(UIImage image) {
        return image;
    }

    protected void releaseImage(UIImage image) {
    }

    //----------------------------------------------------------------------------------------------

    protected boolean shouldPlayInBackground() {
        // Off unless "plays-in-background" is set true.
        return boolValueForProperty("plays-in-background", false);
    }

    /**
     * The app plays this view when it goes to or comes back from the background.
     */
    protected void schedulePlayingForBackground() {
        ((PapyrusAppDelegate)BKAppDelegate.getSharedDelegate()).schedulePlayingForBackground(this);
    }

    /**
     * Undoes the scheduling through the same shared app delegate, which is cast to
     * PapyrusAppDelegate.
     */
    protected void cancelPlayingForBackground() {
        ((PapyrusAppDelegate)BKAppDelegate.getSharedDelegate()).cancelPlayingForBackground(this);
    }

    //----------------------------------------------------------------------------------------------

    protected void performActionWhenPreview() {
        // Each method in this group forwards one state name ("preview", "ready", "playing", ...)
        // to the inherited performActionWhen or performScriptWhen.
        performActionWhen("preview");
    }

    protected void performScriptWhenPreview() {
        performScriptWhen("preview");
    }

    protected void performActionWhenReady() {
        performActionWhen("ready");
    }

    protected void performScriptWhenReady() {
        performScriptWhen("ready");
    }

    protected void performActionWhenPlaying() {
        performActionWhen("playing");
    }

    protected void performScriptWhenPlaying() {
        performScriptWhen("playing");
    }

    protected void performActionWhenPaused() {
        performActionWhen("paused");
    }

    protected void performScriptWhenPaused() {
        performScriptWhen("paused");
    }

    protected void performActionWhenFinished() {
        performActionWhen("finished");
    }

    protected void performScriptWhenFinished() {
        performScriptWhen("finished");
    }

    protected void performActionWhenStopped() {
        performActionWhen("stopped");
    }

    protected void performScriptWhenStopped() {
        performScriptWhen("stopped");
    }

    @Override
    public void release() {
        // Background playing is cancelled and the controls released before the superclass release,
        // while this view's state is still intact.
        cancelPlayingForBackground();
        resetControls();
        super.release();
    }
}
