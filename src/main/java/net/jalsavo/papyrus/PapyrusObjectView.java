package net.jalsavo.papyrus;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.basekit.BKView;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.NSString;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.sbml.Point;
import net.jalsavo.papyrus.sbml.Rect;

/**
 * The view of one page object. Views are made by the object's type from the classes registered
 * with registerObjectClassForType; each class has a (Context, Rect frame) constructor.
 *
 * The view reads its object's properties, reports actions and scripts to its delegate (the store
 * view that shows the page), and is activated, suspended, resumed and deactivated with the page.
 */
public class PapyrusObjectView extends BKView {

    public interface Delegate {
        boolean needsBackgroundLoadingForObjectView(PapyrusObjectView objectView);
        /** Loads the section with that identifier into the given page view. */
        void objectViewLoadSectionForIdentifier(PapyrusObjectView objectView, String identifier, PapyrusSbmlView sbmlView);
        /** The views of the objects whose "owner" property is the given identifier. */
        ArrayList<PapyrusObjectView> objectViewGetObjectViewsForOwner(PapyrusObjectView objectView, String owner);
        void objectViewDidFireAction(PapyrusObjectView objectView, String action, PapyrusActionParams params);
        /** Runs the script with the data of the named form (null for none). */
        void objectViewDidRequestToPerformScript(PapyrusObjectView objectView, String script, String form);
        void objectViewWillMaximizeContent(PapyrusObjectView objectView);
        void objectViewDidRestoreContent(PapyrusObjectView objectView);
    }

    private static final HashMap<String, Class<? extends PapyrusObjectView>> sObjectClasses = new HashMap<>();

    private PapyrusObject mObject;
    private PapyrusObjectHelper mHelper;
    private Delegate mDelegate;
    private Object mOwner;
    private boolean mActivated;
    private boolean mSuspended;
    private boolean mDestroyed;
    private Rect mFrameBeforeKeyboard;

    /**
     * A later registration of the same type replaces the earlier one.
     */
    public static void registerObjectClassForType(Class<? extends PapyrusObjectView> objectClass, String type) {
        sObjectClasses.put(type, objectClass);
    }

    /**
     * The class of the type, else of its shorter forms: "showcase.rss.jukebox", then
     * "showcase.rss", then "showcase". Null when none is registered.
     */
    public static Class<? extends PapyrusObjectView> getObjectClassForType(String type) {
        Class<? extends PapyrusObjectView> objectClass = sObjectClasses.get(type);
        int dot = type.lastIndexOf('.');
        return (objectClass == null && dot > 0) ? getObjectClassForType(type.substring(0, dot)) : objectClass;
    }

    /**
     * Makes the view for the object with the helper's frame, gives it its owner and delegate, then
     * its object. Null when the type has no registered class.
     */
    public static PapyrusObjectView createViewForObject(Context context, PapyrusObject object, PapyrusObjectHelper helper, Delegate delegate, Object owner) {
        Class<? extends PapyrusObjectView> objectClass = getObjectClassForType(object.getType());
        if (objectClass == null) {
            return null;
        }
        PapyrusObjectView objectView;
        try {
            objectView = objectClass.getConstructor(Context.class, Rect.class).newInstance(context, helper.getFrame());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a view of type " + object.getType(), e);
        }
        objectView.setOwner(owner);
        objectView.setDelegate(delegate);
        objectView.setObject(object, helper);
        return objectView;
    }

    public PapyrusObjectView(Context context, Rect frame) {
        super(context, frame);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Subclasses read their properties here, after calling super. A "hidden" object starts hidden.
     */
    public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
        mObject = object;
        mHelper = helper;
        setHidden(boolValueForProperty("hidden", false));
    }

    public PapyrusObjectHelper getObjectHelper() {
        return mHelper;
    }

    public String getIdentifier() {
        return mObject.getIdentifier();
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public Delegate getDelegate() {
        return mDelegate;
    }

    /**
     * The view that holds the page this object is on (a store view).
     */
    public void setOwner(Object owner) {
        mOwner = owner;
    }

    public Object getOwner() {
        return mOwner;
    }

    public boolean isEqualToObject(PapyrusObject object) {
        return mObject.isEqualToObject(object);
    }

    /**
     * Sets properties from a map (each non-null value in its string form); "hidden" applies at
     * once.
     */
    public void setProperties(HashMap<String, Object> properties) {
        HashMap<String, String> values = NSDictionary.toVariables(properties);
        for (String key : values.keySet()) {
            String value = values.get(key);
            mObject.setValueForProperty(key, value);
            if (key.equals("hidden")) {
                setHidden(PapyrusObject.boolForValue(value));
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    public String valueForProperty(String property) {
        return mObject.valueForProperty(property);
    }

    public String valueForProperty(String property, String defaultValue) {
        String value = valueForProperty(property);
        return (value != null) ? value : defaultValue;
    }

    public boolean boolValueForProperty(String property, boolean defaultValue) {
        String value = valueForProperty(property);
        return (value != null) ? PapyrusObject.boolForValue(value) : defaultValue;
    }

    public Uri URLForProperty(String property) {
        return NSURL.getURLWithString(valueForProperty(property));
    }

    /**
     * Milliseconds; 0 when absent.
     */
    public long timeIntervalForProperty(String property) {
        String value = valueForProperty(property);
        return (value != null) ? NSString.timeInterval(value) : 0;
    }

    /**
     * An empty map when absent.
     */
    public HashMap<String, Object> paramsForProperty(String property) {
        String value = valueForProperty(property);
        return (value != null) ? NSString.params(value) : new HashMap<String, Object>();
    }

    /**
     * The object's value, as forms collect it: its "value" property.
     */
    public String getValue() {
        return valueForProperty("value");
    }

    /**
     * True when the view moves with the scrolling of the section that owns it.
     */
    public boolean followsScroll() {
        return boolValueForProperty("follows-scroll", false);
    }

    //----------------------------------------------------------------------------------------------
    // Activation: each hook runs once per change of state.

    public void activate() {
        if (!mActivated) {
            mActivated = true;
            didActivate();
        }
    }

    public void deactivate() {
        if (mActivated) {
            mActivated = false;
            mSuspended = false;
            didDeactivate();
        }
    }

    public void suspend() {
        if (mActivated && !mSuspended) {
            mSuspended = true;
            didSuspend();
        }
    }

    public void resume() {
        if (mSuspended) {
            mSuspended = false;
            didResume();
        }
    }

    public boolean activated() {
        return mActivated;
    }

    public boolean destroyed() {
        return mDestroyed;
    }

    protected void didActivate() {
    }

    protected void didDeactivate() {
    }

    protected void didSuspend() {
    }

    protected void didResume() {
    }

    /**
     * Refreshes what the view shows from the app's state; the base view shows no such state.
     */
    public void updateStatus() {
    }

    /**
     * Drops what the view can load again; the base view keeps nothing.
     */
    public void discardCaches() {
    }

    /**
     * The state to restore after the page is made again; null is the default state.
     */
    public HashMap<String, Object> getStateParams() {
        return null;
    }

    public void setStateParams(HashMap<String, Object> params) {
    }

    public void resetStateParams() {
    }

    //----------------------------------------------------------------------------------------------
    // Actions and scripts: "action-when-EVENT" with "params-when-EVENT", and "script-when-EVENT"
    // with the data of the form "form-when-EVENT".

    /**
     * Handles "show" and "hide" aimed at this object.
     */
    public void performAction(String action, PapyrusActionParams params) {
        if (action.equals("show") || action.equals("hide")) {
            setHidden(action.equals("hide"));
        }
    }

    protected void performActionWhen(String event) {
        String action = valueForProperty("action-when-" + event);
        if (action != null) {
            PapyrusActionParams params = new PapyrusDataActionParams(paramsForProperty("params-when-" + event));
            getDelegate().objectViewDidFireAction(this, action, params);
        }
    }

    protected void performScriptWhen(String event) {
        String script = valueForProperty("script-when-" + event);
        if (script != null) {
            getDelegate().objectViewDidRequestToPerformScript(this, script, valueForProperty("form-when-" + event));
        }
    }

    protected void performActionWhenLoaded() {
        performActionWhen("loaded");
    }

    protected void performScriptWhenLoaded() {
        performScriptWhen("loaded");
    }

    public void performActionWhenTouched() {
        performActionWhen("touched");
    }

    public void performScriptWhenTouched() {
        performScriptWhen("touched");
    }

    public boolean hasActionWhenTouched() {
        return valueForProperty("action-when-touched") != null;
    }

    public boolean hasScriptWhenTouched() {
        return valueForProperty("script-when-touched") != null;
    }

    //----------------------------------------------------------------------------------------------
    // Touches: a view with a touched action or script ends the touch itself (a single tap performs
    // both); other views pass it on to their superview, as UIView does.

    @Override
    public void touchesEnded(MotionEvent event) {
        if (hasActionWhenTouched() || hasScriptWhenTouched()) {
            if (isSingleTapUp(event)) {
                playClickSound();
                performActionWhenTouched();
                performScriptWhenTouched();
            }
        } else {
            super.touchesEnded(event);
        }
    }

    /**
     * True when the finger lifts inside this view before a long press would begin.
     */
    protected boolean isSingleTapUp(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()
                && getBounds().contains(new Point(event.getX(), event.getY()));
    }

    protected void playClickSound() {
        playSoundEffect(SoundEffectConstants.CLICK);
    }

    //----------------------------------------------------------------------------------------------

    /**
     * With "resizes-on-keyboard" the view gets shorter by the keyboard's height; with
     * "moves-on-keyboard" it moves up by it. resignKeyboardHeight gives back the frame.
     */
    public void applyKeyboardHeight(float keyboardHeight) {
        boolean resizesOnKeyboard = boolValueForProperty("resizes-on-keyboard", false);
        boolean movesOnKeyboard = boolValueForProperty("moves-on-keyboard", false);
        if (resizesOnKeyboard || movesOnKeyboard) {
            if (mFrameBeforeKeyboard == null) {
                mFrameBeforeKeyboard = getFrame();
            }
            Rect frame = mFrameBeforeKeyboard;
            setFrame(new Rect(frame.x, frame.y - (resizesOnKeyboard ? 0 : keyboardHeight), frame.width,
                    frame.height - (resizesOnKeyboard ? keyboardHeight : 0)));
        }
    }

    public void resignKeyboardHeight() {
        if (mFrameBeforeKeyboard != null) {
            setFrame(mFrameBeforeKeyboard);
            mFrameBeforeKeyboard = null;
        }
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void release() {
        super.release();
        mDestroyed = true;
    }
}
