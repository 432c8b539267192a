/*
 * Shows a section inside a PapyrusSbmlScrollView child, which is created in initSubviews and
 * receives this view's scroll settings, object lookups, keyboard handling and lifecycle calls.
 * setObject asks the delegate to load the section named by the "section" property into that child,
 * optionally in the background. Activation activates the objects, wires scroll followers and runs
 * the top section's when-loaded action, script and first responder. If background loading has not
 * finished yet, activation only records a request, and sbmlViewDidFinishLoading completes those
 * steps later. The top section's when-touched action and script also steer touch handling.
 */
package net.jalsavo.papyrus;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;

import net.jalsavo.papyrus.basekit.NSArray;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Section;
import net.jalsavo.papyrus.sbml.Size;

public class PapyrusSectionView extends PapyrusSbmlObjectView {

	protected PapyrusSbmlScrollView mSbmlView;
	/**
	 * Set to true by sbmlViewDidFinishLoading and not cleared after that, so every later
	 * activation runs its steps at once.
	 */
	protected boolean mLoadingDone;
	/**
	 * Set when didActivate arrives before a background load has finished, and cleared once loading
	 * finishes.
	 */
	protected boolean mRequestToAppear;
	
	public static Size getSizeWithHelper(PapyrusObjectHelper helper, Rect bounds) {
        // Ignores both arguments, so the size is zero whatever helper and bounds are passed.
        return new Size(0,0);
	}

    public PapyrusSectionView(Context context, Rect frame) {
        super(context, frame);
    }

    @Override
	public void initSubviews() {
    	super.initSubviews();

    	// The scroll view starts at this view's bounds and must exist before setObject, which uses
    	// mSbmlView without a null check.
    	mSbmlView = new PapyrusSbmlScrollView(getContext(), getBounds());
    	// flexible width and height
    	mSbmlView.setAutoresizingMask(18);
    	mSbmlView.setBackgroundColor(Color.TRANSPARENT);
    	// This view becomes the delegate so that sbmlViewDidFinishLoading is called here to
    	// complete any deferred activation.
    	mSbmlView.setDelegate(this);
    	addView(mSbmlView);
    }

    @Override
	public void setObject(PapyrusObject object, PapyrusObjectHelper helper) {
    	super.setObject(object, helper);

		// With no "section" property nothing is requested, and the scroll view stays empty.
		String section = valueForProperty("section", null);
		if (section != null) {
			// The flag is set before the load is requested; didActivate reads it later to decide
			// whether activation must wait for loading to finish.
			mSbmlView.setUsesBackgroundLoading(getDelegate().needsBackgroundLoadingForObjectView(this));
			getDelegate().objectViewLoadSectionForIdentifier(this, section, mSbmlView);
		}

        // Defaults when a property is absent: scrolling on, indicator shown, no bouncing.
        setScrollEnabled(boolValueForProperty("scroll-enabled", true));
        setShowsScrollIndicator(!boolValueForProperty("scroll-indicator-hidden", false));
        setBounces(boolValueForProperty("bounces", false));
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mSbmlView.setScrollEnabled(scrollEnabled);
    }

    public boolean isScrollEnabled() {
        return mSbmlView.isScrollEnabled();
    }

    public void setShowsScrollIndicator(boolean showsScrollIndicator) {
        mSbmlView.setShowsScrollIndicator(showsScrollIndicator);
    }

    public boolean showsScrollIndicator() {
        return mSbmlView.showsScrollIndicator();
    }

    public void setBounces(boolean bounces) {
        mSbmlView.setBounces(bounces);
    }

    public boolean bounces() {
        return mSbmlView.bounces();
    }

    @Override
    public void updateStatus() {
		super.updateStatus();
		mSbmlView.updateObjects();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public PapyrusPage getPage() {
        return mSbmlView.getPage();
    }

	public Section getSectionNode() {
    	return mSbmlView.getSectionNode();
    }

	public ArrayList<PapyrusObject> getObjects() {
    	return mSbmlView.getObjects();
    }

    @Override
	protected void didActivate() {
        super.didActivate();

        // For example, with background loading on and loading still running, only the request flag
        // is set. Without background loading, the steps run immediately even though mLoadingDone
        // may still be false.
        if (mSbmlView.usesBackgroundLoading() && !mLoadingDone) {
            mRequestToAppear = true;
        }
        else {
            mSbmlView.activateObjects();

	    	// Followers are registered after the objects are activated, and before the loaded
	    	// action, script and first responder run.
	    	configureScrollFollowers();

            performActionWhenLoaded();
            performScriptWhenLoaded();
            becomeFirstResponderWhenLoaded();
        }
    }

    @Override
	protected void didDeactivate() {
        super.didDeactivate();

    	mSbmlView.deactivateObjects();
    	// The background is put back to transparent on each deactivation, as in initSubviews.
    	mSbmlView.setBackgroundColor(Color.TRANSPARENT);
    	performActionWhenUnloaded();
        performScriptWhenUnloaded();
    }

    @Override
    protected void didSuspend() {
        super.didSuspend();
        mSbmlView.suspendObjects();
    }

    @Override
    protected void didResume() {
        super.didResume();
        mSbmlView.resumeObjects();
    }

    @Override
    public void discardCaches() {
        super.discardCaches();
        mSbmlView.discardCaches();
    }

	@Override
	public void setStateParams(final HashMap<String, Object> params) {
		// Only the "hidden" key is read, and a missing key makes the section visible.
		setHidden(NSDictionary.getBoolForKey(params, "hidden", false));
	}

	@Override
	public void resetStateParams() {
		// Restores the visibility given by the object's own "hidden" property, not by any saved
		// state.
		setHidden(boolValueForProperty("hidden", false));
	}

	@Override
	public HashMap<String, Object> getStateParams() {
		// Only the hidden state is saved, so a visible section has no state (null) and restoring
		// it relies on the default of false in setStateParams.
		if (isHidden()) {
			return new HashMap<String, Object>() {{
				put("hidden", "yes");
			}};
		}

		return null;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
	public void performAction(String action, PapyrusActionParams params) {
        // A "share" action is dropped here and never reaches the base class.
        if (action.equals("share")) {
            // sharing is not handled by sections
            return;
        }

        super.performAction(action, params);
    }

    @Override
	public void applyKeyboardHeight(float keyboardHeight) {
        boolean resizesOnKeyboard = boolValueForProperty("resizes-on-keyboard", false);
    	boolean movesOnKeyboard = boolValueForProperty("moves-on-keyboard", false);
    	// If the section itself resizes or moves for the keyboard, the base class handles it;
    	// otherwise the inner scroll view absorbs the keyboard height.
    	if (resizesOnKeyboard || movesOnKeyboard) {
    		super.applyKeyboardHeight(keyboardHeight);
    	}
        else {
            mSbmlView.applyKeyboardHeight(keyboardHeight);
        }
    }

    @Override
	public void resignKeyboardHeight() {
        boolean resizesOnKeyboard = boolValueForProperty("resizes-on-keyboard", false);
    	boolean movesOnKeyboard = boolValueForProperty("moves-on-keyboard", false);
    	// This uses the same test as applyKeyboardHeight, so the reset goes to the same place that
    	// applied the height.
    	if (resizesOnKeyboard || movesOnKeyboard) {
    		super.resignKeyboardHeight();
    	}
        else {
            mSbmlView.resignKeyboardHeight();
        }
    }

	public void performBlockOnObjects(RunBlock block) {
        // Runs the block on each object in the scroll view's list, in list order.
        for (PapyrusObject object : NSArray.safeArray(mSbmlView.getObjects())) {
            block.run(object);
        }
    }

    public PapyrusObject getObjectForIdentifier(String identifier) {
        return mSbmlView.getObjectForIdentifier(identifier);
    }

    public ArrayList<PapyrusObject> getObjectsForGroup(String group) {
        return mSbmlView.getObjectsForGroup(group);
    }
	
	public ArrayList<PapyrusObject> getObjectsForOwner(String owner) {
		return mSbmlView.getObjectsForOwner(owner);
	}

    public ArrayList<PapyrusObject> getObjectsForPair(String pair) {
        return mSbmlView.getObjectsForPair(pair);
    }
	
	public ArrayList<PapyrusObject> getRandomObjectsForGroup(String group) {
		return mSbmlView.getRandomObjectsForGroup(group);
	}

	public ArrayList<String> enumerateGroups() {
		return mSbmlView.enumerateGroups();
	}

    public HashMap<String, Object> getFormDataForIdentifier(String identifier) {
        return mSbmlView.getFormDataForIdentifier(identifier);
    }

    public boolean validateFormDataForIdentifier(String identifier) {
        return mSbmlView.validateFormDataForIdentifier(identifier);
    }

	public ArrayList<PapyrusObject> getReusableObjects() {
		return mSbmlView.getReusableObjects();
	}
	
	/**
	 * Returns true when the given section is this view's own node, or an ancestor or descendant of
	 * it. It is false for any other section, or when no section node is loaded.
	 */
	public boolean isFamilySection(Section section) {
        Section selfSection = getSectionNode();
		if (selfSection == null)
			return false;

		if (selfSection.isAncestorOf(section))
			return true;
		if (section.isAncestorOf(selfSection))
			return true;
		// This is a reference comparison, so an equal but different Section instance is not
		// counted.
		if (selfSection == section)
			return true;

		return false;
	}

    protected void configureScrollFollowers() {
    	String identifier = getIdentifier();
        // Followers are looked up by owner, using this section's identifier, so an empty
        // identifier skips the lookup entirely.
        if (identifier.length() > 0) {
            for (PapyrusObjectView objectView : getDelegate().objectViewGetObjectViewsForOwner(this, identifier)) {
                configureScrollFollowerForObjectView(objectView);
            }
        }
    }
    
    protected void configureScrollFollowerForObjectView(PapyrusObjectView objectView) {
        // Only objects that report followsScroll are attached to the scroll view; the others are
        // left alone.
        if (objectView.followsScroll()) {
            mSbmlView.addScrollFollower(objectView);
        }
    }

    protected void becomeFirstResponderWhenLoaded() {
        String firstResponder = null;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            firstResponder = topSection.valueForProperty("first-responder");
        }
        
        // The identifier comes from the top section, and an identifier that matches no object view
        // is ignored silently.
        if (firstResponder != null) {
            PapyrusObjectView objectView = mSbmlView.getObjectViewForIdentifier(firstResponder);
            if (objectView != null) {
                objectView.becomeFirstResponder();
            }
        }
    }
    
    protected void performActionWhenLoaded() {
        String action = null;
        PapyrusDataActionParams params;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            action = topSection.valueForProperty("action-when-loaded");
        }
        
        if (action != null) {
            // topSection is non-null here, because action can only be set when topSection exists.
            HashMap<String, Object> paramsForProperty = topSection.paramsForProperty("params-when-loaded");
            params = new PapyrusDataActionParams(paramsForProperty);
            
            // copy the nested "params" entries into the action params.
            HashMap<String, Object> pageParams = params.paramsForProperty("params");
            // Each nested value is cast to String, so the nested map must hold only Strings. For
            // example, a nested entry page "3" becomes a top-level page "3" beside the other
            // params.
            for (String key : pageParams.keySet()) {
                params.setValueForProperty(key, (String) pageParams.get(key));
            }
            
            getDelegate().objectViewDidFireAction(this, action, params);
        }
    }
    
    protected void performScriptWhenLoaded() {
        String script = null;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            script = topSection.valueForProperty("script-when-loaded");
        }
        
        if (script != null) {
            // The form may be null when "form-when-loaded" is absent; it is passed on unchanged.
            String form = topSection.valueForProperty("form-when-loaded");
            getDelegate().objectViewDidRequestToPerformScript(this, script, form);
        }
    }
    
    protected void performActionWhenUnloaded() {
        String action = null;
        PapyrusDataActionParams params;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            action = topSection.valueForProperty("action-when-unloaded");
        }
        
        if (action != null) {
            // The same pattern as the loaded action, using the unloaded properties; didDeactivate
            // calls this after the objects are deactivated.
            HashMap<String,Object> paramsForProperty = topSection.paramsForProperty("params-when-unloaded");
            params = new PapyrusDataActionParams(paramsForProperty);
            
            // copy the nested "params" entries into the action params.
            HashMap<String, Object> pageParams = params.paramsForProperty("params");
            for (String key : pageParams.keySet()) {
                params.setValueForProperty(key, (String) pageParams.get(key));
            }
            
            getDelegate().objectViewDidFireAction(this, action, params);
        }
    }
    
    protected void performScriptWhenUnloaded() {
        String script = null;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            script = topSection.valueForProperty("script-when-unloaded");
        }
        
        if (script != null) {
            String form = topSection.valueForProperty("form-when-unloaded");
            getDelegate().objectViewDidRequestToPerformScript(this, script, form);
        }
    }
    
    @Override
    public void performActionWhenTouched() {
        String action = null;
        PapyrusDataActionParams params;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            action = topSection.valueForProperty("action-when-touched");
        }
        
        if (action != null) {
            // Unlike the loaded and unloaded actions, the nested "params" entries are not
            // flattened here.
            HashMap<String,Object> paramsForProperty = topSection.paramsForProperty("params-when-touched");
            params = new PapyrusDataActionParams(paramsForProperty);
            
            getDelegate().objectViewDidFireAction(this, action, params);
        }
        else {
            // With no top-section action, the base class's own touched action is used.
            super.performActionWhenTouched();
        }
    }
    
    @Override
    public boolean hasActionWhenTouched() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        // A top-section action answers true first; otherwise the base class decides.
        String action = topSection != null ? topSection.valueForProperty("action-when-touched") : null;
        if (action != null)
            return true;
        
        return super.hasActionWhenTouched();
    }
    
    @Override
    public void performScriptWhenTouched() {
        String script = null;
        
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        if (topSection != null) {
            script = topSection.valueForProperty("script-when-touched");
        }
        
        if (script != null) {
            // When no script is found, the base class's touched script runs instead.
            String form = topSection != null ? topSection.valueForProperty("form-when-touched") : null;
            getDelegate().objectViewDidRequestToPerformScript(this, script, form);
        }
        else {
            super.performScriptWhenTouched();
        }
    }
    
    @Override
    public boolean hasScriptWhenTouched() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String script = topSection != null ? topSection.valueForProperty("script-when-touched") : null;
        if (script != null)
            return true;
        
        return super.hasScriptWhenTouched();
    }

    @Override
    public void sbmlViewDidFinishLoading(PapyrusSbmlView sbmlView) {
        super.sbmlViewDidFinishLoading(sbmlView);

        // These are the steps didActivate skipped while the load was still running, run in the
        // same order.
        if (mRequestToAppear) {
            mSbmlView.activateObjects();

            configureScrollFollowers();

            performActionWhenLoaded();
            performScriptWhenLoaded();
            becomeFirstResponderWhenLoaded();
        }

        mRequestToAppear = false;
        mLoadingDone = true;
    }

    @Override
    public void touchesBegan(MotionEvent event) {
        // A touch on a link, or any when-touched script or action, keeps the begin event from the
        // base class, so touchesEnded can decide on the tap itself.
        if (mSbmlView.isTouchInLink(event) ||
            mSbmlView.hasScriptWhenTouch() ||
            hasActionWhenTouched() ||
            hasScriptWhenTouched()) { // has link or has whenTouched
            // ignore
        }
        else {
            super.touchesBegan(event);
        }
    }

    @Override
    public void touchesEnded(MotionEvent event) {
        // For example, a single tap outside links, with the scroll view having no touch script and
        // this section having a touched action, plays the click sound and fires. A long press goes
        // to the base class.
        if (isSingleTapUp(event) &&
            !mSbmlView.isTouchInLink(event) &&
            !mSbmlView.hasScriptWhenTouch() &&
            (hasActionWhenTouched() || hasScriptWhenTouched())
        ) {
            playClickSound();
            // Both calls are made, and each one falls back to the base class when its own
            // top-section property is absent.
            performActionWhenTouched();
            performScriptWhenTouched();
        }
        else {
            super.touchesEnded(event);
        }
    }
    
    //---------------------------------------------------------------------------------------------

    @Override
	public void release() {
    	super.release();

    	// This view is detached as delegate before the scroll view is released.
    	mSbmlView.setDelegate(null);
    	mSbmlView.release();
    }

    //---------------------------------------------------------------------------------------------

    @Override
	public boolean isEqualToObject(PapyrusObject object) {
        // Reports inequality for every object passed, including this view's own object.
        return false;
    }
    
}
