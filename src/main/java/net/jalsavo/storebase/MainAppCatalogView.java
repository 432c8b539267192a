/*
 * Connects app lifecycle events, tab switches and script hooks to properties read from the top
 * section of the inherited SBML view. For each event it looks up an action name and a script on
 * that section. An action is packed into a PapyrusDataActionParams and fired through BaseKit after
 * a 10 ms delay, optionally followed by a post action and a popup dismissal. A script goes to
 * performScript directly, with form data if a form is named and passes validation. While the SBML
 * content is built, the view also keeps a blank view whose id is "container", reusing it across
 * rebuilds. It likewise keeps a tab bar of type "subview", whose selection follows subview
 * switches and whose taps become "subview" actions.
 */
package net.jalsavo.storebase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Set;

import net.jalsavo.papyrus.PapyrusBlankView;
import net.jalsavo.papyrus.PapyrusDataActionParams;
import net.jalsavo.papyrus.PapyrusObject;
import net.jalsavo.papyrus.PapyrusObjectHelper;
import net.jalsavo.papyrus.PapyrusObjectView;
import net.jalsavo.papyrus.PapyrusSbmlView;
import net.jalsavo.papyrus.PapyrusTabBarView;
import net.jalsavo.papyrus.PapyrusTopSection;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.NSDictionary;
import net.jalsavo.papyrus.sbml.Rect;

public class MainAppCatalogView extends StoreCatalogBaseView {

    /**
     * Null until the first blank view with id "container" is created. From then on the same
     * instance is handed back for every later container, with the new frame, owner, delegate, mask
     * and object copied onto it.
     */
    private PapyrusBlankView mContainerView;
    /**
     * Latest tab bar created with type "subview", or null if none has been built. While it is
     * null, didSwitchSubView skips tab selection and
     * sbmlViewDidSelectItemForTabBarViewWithIdentifier ignores every tab bar.
     */
    private PapyrusTabBarView mTabBarView;

    /**
     * Each constructor only forwards to the matching base constructor, so both captured views
     * start as null.
     */
    public MainAppCatalogView(Context context) {
        super(context);
    }

    public MainAppCatalogView(Context context, Rect frame) {
        super(context, frame);
    }

    public MainAppCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainAppCatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean usesModuleLoader() {
        return false;
    }

    public ViewGroup getContainerView() {
        return mContainerView;
    }

    /**
     * The action is only scheduled here, 10 ms ahead, while the script runs synchronously. The
     * script therefore executes before the action it was listed after. The same holds for the
     * foreground, background and subview handlers below.
     */
    public void didFinishLaunching() {
        performActionWhenFinishLaunching();
        performScriptWhenFinishLaunching();
    }

    public void didEnterForeground() {
        performActionWhenForeground();
        performScriptWhenForeground();
    }

    public void didEnterBackground() {
        performActionWhenBackground();
        performScriptWhenBackground();
    }

    /**
     * The tab bar is updated before the hooks run, and only when a subview tab bar has been
     * captured. The hooks run either way.
     */
    public void didSwitchSubView(String identifier) {
        if (mTabBarView != null) {
            mTabBarView.selectItemForIdentifier(identifier);
        }
        performActionWhenSwitchSubView(identifier);
        performScriptWhenSwitchSubView(identifier);
    }

    /**
     * Runs the "script-when-install" property with the caller's params unchanged. Nothing happens
     * if there is no top section or the property is absent.
     */
    public void performScriptWhenInstallWithParams(HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String script = (topSection != null ? topSection.valueForProperty("script-when-install") : null);
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Same pattern as the install hook, keyed on "script-when-register-notifications".
     */
    public void performScriptWhenRegisterNotificationsWithParams(HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String script = (topSection != null ? topSection.valueForProperty("script-when-register-notifications") : null);
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Same pattern, keyed on "script-when-notify".
     */
    public void performScriptWhenNotifyWithParams(HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String script = (topSection != null ? topSection.valueForProperty("script-when-notify") : null);
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Same pattern, keyed on "script-when-link".
     */
    public void performScriptWhenLinkWithParams(HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String script = (topSection != null ? topSection.valueForProperty("script-when-link") : null);
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Tries an event-specific key first and falls back to the generic one. For eventAction "sync"
     * it reads "script-when-receive@sync", then "script-when-receive" if that is absent. A null
     * eventAction is formatted as the text "null", giving "script-when-receive@null".
     */
    public void performScriptWhenReceiveForEventAction(String eventAction, HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String key = String.format("script-when-receive@%s", eventAction);
        String script = (topSection != null ? topSection.valueForProperty(key) : null);
        if (script == null) {
            script = (topSection != null ? topSection.valueForProperty("script-when-receive") : null);
        }
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Type-specific lookup with a generic fallback. Type "pdf" tries "script-when-open@pdf", then
     * "script-when-open".
     */
    public void performScriptWhenOpenForType(String type, HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String key = String.format("script-when-open@%s", type);
        String script = (topSection != null ? topSection.valueForProperty(key) : null);
        if (script == null) {
            script = (topSection != null ? topSection.valueForProperty("script-when-open") : null);
        }
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Same fallback scheme, using the "script-when-close" keys.
     */
    public void performScriptWhenCloseForType(String type, HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String key = String.format("script-when-close@%s", type);
        String script = (topSection != null ? topSection.valueForProperty(key) : null);
        if (script == null) {
            script = (topSection != null ? topSection.valueForProperty("script-when-close") : null);
        }
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * The fallback is the same "script-when-install" property that
     * performScriptWhenInstallWithParams reads. A type with no entry of its own therefore runs
     * that shared script.
     */
    public void performScriptWhenInstallForType(String type, HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String key = String.format("script-when-install@%s", type);
        String script = (topSection != null ? topSection.valueForProperty(key) : null);
        if (script == null) {
            script = (topSection != null ? topSection.valueForProperty("script-when-install") : null);
        }
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Same fallback scheme, using the "script-when-uninstall" keys.
     */
    public void performScriptWhenUninstallForType(String type, HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String key = String.format("script-when-uninstall@%s", type);
        String script = (topSection != null ? topSection.valueForProperty(key) : null);
        if (script == null) {
            script = (topSection != null ? topSection.valueForProperty("script-when-uninstall") : null);
        }
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Same fallback scheme, keyed on the action: "script-when-read@<action>", then
     * "script-when-read".
     */
    public void performScriptWhenReadForAction(String action, HashMap<String,Object> params) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String key = String.format("script-when-read@%s", action);
        String script = (topSection != null ? topSection.valueForProperty(key) : null);
        if (script == null) {
            script = (topSection != null ? topSection.valueForProperty("script-when-read") : null);
        }
        if (script != null) {
            performScript(script, params, false);
        }
    }

    /**
     * Builds the launch action's params from "params-when-finish-launching", promotes the nested
     * "params" entries to top-level properties, then schedules the action and an optional post
     * action.
     */
    protected void performActionWhenFinishLaunching() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String actionWhenFinishLaunching = (topSection != null ? topSection.valueForProperty("action-when-finish-launching") : null);
        if (actionWhenFinishLaunching != null) {
            // topSection is non-null here, because the action name can only be non-null when the
            // section exists.
            HashMap paramsWhenFinishLaunching = topSection.paramsForProperty("params-when-finish-launching");
            PapyrusDataActionParams params = new PapyrusDataActionParams(paramsWhenFinishLaunching);
            // Promotes each entry of the nested "params" map to a direct property. Every value
            // must be a String, because it is cast. Example: {"params": {"tab": "home"}} leaves
            // params with "tab" = "home" readable directly.
            HashMap templateParams = params.paramsForProperty("params");
            for (String key : (Set<String>)templateParams.keySet()) {
                params.setValueForProperty(key, (String)templateParams.get(key));
            }

            // Fires after 10 ms with a null second argument. "close-popup" is read only after the
            // action has fired and defaults to false, so a popup stays open unless the flag is
            // set.
            BaseKit.performBlockAfterDelay(10L, new Runnable() {
                @Override
                public void run() {
                    MainAppCatalogView.this.didFireAction(actionWhenFinishLaunching, null, params);
                    if (params.boolValueForProperty("close-popup", false)) {
                        MainAppCatalogView.this.dismissPopupView();
                    }
                }
            });

            // Read now, after the template copy, from the same params. The post action gets its
            // own params built from "post-params" and its own "close-popup" flag; it is scheduled
            // after the main action with the same 10 ms delay.
            String postAction = params.valueForProperty("post-action");
            if (postAction != null) {
                HashMap postParams = params.paramsForProperty("post-params");
                PapyrusDataActionParams postActionParams = new PapyrusDataActionParams(postParams);
                BaseKit.performBlockAfterDelay(10L, new Runnable() {
                    @Override
                    public void run() {
                        MainAppCatalogView.this.didFireAction(postAction, null, postActionParams);
                        if (postActionParams.boolValueForProperty("close-popup", false)) {
                            MainAppCatalogView.this.dismissPopupView();
                        }
                    }
                });
            }
        }
    }

    /**
     * With no form named, the script runs with null params. With a form named, the script runs
     * only if that form validates, and it receives the form's data.
     */
    protected void performScriptWhenFinishLaunching() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String scriptWhenFinishLaunching = (topSection != null ? topSection.valueForProperty("script-when-finish-launching") : null);
        if (scriptWhenFinishLaunching != null) {
            String formWhenFinishLaunching = (topSection != null ? topSection.valueForProperty("form-when-finish-launching") : null);
            // Short-circuit evaluation means validation is only called when a form is named.
            if (formWhenFinishLaunching == null || validateFormDataForIdentifier(formWhenFinishLaunching)) {
                HashMap formValue = (formWhenFinishLaunching != null ? getFormDataForIdentifier(formWhenFinishLaunching) : null);
                performScript(scriptWhenFinishLaunching, formValue, false);
            }
        }
    }

    /**
     * Same steps as the launch action, using the "action-when-foreground" and
     * "params-when-foreground" properties.
     */
    protected void performActionWhenForeground() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String actionWhenForeground = (topSection != null ? topSection.valueForProperty("action-when-foreground") : null);
        if (actionWhenForeground != null) {
            HashMap paramsWhenForeground = topSection.paramsForProperty("params-when-foreground");
            PapyrusDataActionParams params = new PapyrusDataActionParams(paramsWhenForeground);
            HashMap templateParams = params.paramsForProperty("params");
            for (String key : (Set<String>)templateParams.keySet()) {
                params.setValueForProperty(key, (String)templateParams.get(key));
            }

            BaseKit.performBlockAfterDelay(10L, new Runnable() {
                @Override
                public void run() {
                    MainAppCatalogView.this.didFireAction(actionWhenForeground, null, params);
                    if (params.boolValueForProperty("close-popup", false)) {
                        MainAppCatalogView.this.dismissPopupView();
                    }
                }
            });

            String postAction = params.valueForProperty("post-action");
            if (postAction != null) {
                HashMap postParams = params.paramsForProperty("post-params");
                PapyrusDataActionParams postActionParams = new PapyrusDataActionParams(postParams);
                BaseKit.performBlockAfterDelay(10L, new Runnable() {
                    @Override
                    public void run() {
                        MainAppCatalogView.this.didFireAction(postAction, null, postActionParams);
                        if (postActionParams.boolValueForProperty("close-popup", false)) {
                            MainAppCatalogView.this.dismissPopupView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same form gating as the launch script, using the "-when-foreground" keys.
     */
    protected void performScriptWhenForeground() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String scriptWhenForeground = (topSection != null ? topSection.valueForProperty("script-when-foreground") : null);
        if (scriptWhenForeground != null) {
            String formWhenForeground = (topSection != null ? topSection.valueForProperty("form-when-foreground") : null);
            if (formWhenForeground == null || validateFormDataForIdentifier(formWhenForeground)) {
                HashMap formValue = (formWhenForeground != null ? getFormDataForIdentifier(formWhenForeground) : null);
                performScript(scriptWhenForeground, formValue, false);
            }
        }
    }

    /**
     * Same steps as the launch action, using the "-when-background" keys.
     */
    protected void performActionWhenBackground() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String actionWhenBackground = (topSection != null ? topSection.valueForProperty("action-when-background") : null);
        if (actionWhenBackground != null) {
            HashMap paramsWhenBackground = topSection.paramsForProperty("params-when-background");
            PapyrusDataActionParams params = new PapyrusDataActionParams(paramsWhenBackground);
            HashMap templateParams = params.paramsForProperty("params");
            for (String key : (Set<String>)templateParams.keySet()) {
                params.setValueForProperty(key, (String)templateParams.get(key));
            }

            BaseKit.performBlockAfterDelay(10L, new Runnable() {
                @Override
                public void run() {
                    MainAppCatalogView.this.didFireAction(actionWhenBackground, null, params);
                    if (params.boolValueForProperty("close-popup", false)) {
                        MainAppCatalogView.this.dismissPopupView();
                    }
                }
            });

            String postAction = params.valueForProperty("post-action");
            if (postAction != null) {
                HashMap postParams = params.paramsForProperty("post-params");
                PapyrusDataActionParams postActionParams = new PapyrusDataActionParams(postParams);
                BaseKit.performBlockAfterDelay(10L, new Runnable() {
                    @Override
                    public void run() {
                        MainAppCatalogView.this.didFireAction(postAction, null, postActionParams);
                        if (postActionParams.boolValueForProperty("close-popup", false)) {
                            MainAppCatalogView.this.dismissPopupView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same form gating as the launch script, using the "-when-background" keys.
     */
    protected void performScriptWhenBackground() {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String scriptWhenBackground = (topSection != null ? topSection.valueForProperty("script-when-background") : null);
        if (scriptWhenBackground != null) {
            String formWhenBackground = (topSection != null ? topSection.valueForProperty("form-when-background") : null);
            if (formWhenBackground == null || validateFormDataForIdentifier(formWhenBackground)) {
                HashMap formValue = (formWhenBackground != null ? getFormDataForIdentifier(formWhenBackground) : null);
                performScript(scriptWhenBackground, formValue, false);
            }
        }
    }

    /**
     * Same steps as the other lifecycle actions, plus the switched-to identifier.
     */
    protected void performActionWhenSwitchSubView(String identifier) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String actionWhenSwitchSubView = (topSection != null ? topSection.valueForProperty("action-when-switch-subview") : null);
        if (actionWhenSwitchSubView != null) {
            HashMap paramsWhenSwitchSubView = topSection.paramsForProperty("params-when-switch-subview");
            PapyrusDataActionParams params = new PapyrusDataActionParams(paramsWhenSwitchSubView);
            HashMap templateParams = params.paramsForProperty("params");
            for (String key : (Set<String>)templateParams.keySet()) {
                params.setValueForProperty(key, (String)templateParams.get(key));
            }
            // Set after the template copy, so it overrides any "subview" value supplied in the
            // template.
            params.setValueForProperty("subview", identifier);

            BaseKit.performBlockAfterDelay(10L, new Runnable() {
                @Override
                public void run() {
                    MainAppCatalogView.this.didFireAction(actionWhenSwitchSubView, null, params);
                    if (params.boolValueForProperty("close-popup", false)) {
                        MainAppCatalogView.this.dismissPopupView();
                    }
                }
            });

            String postAction = params.valueForProperty("post-action");
            if (postAction != null) {
                HashMap postParams = params.paramsForProperty("post-params");
                PapyrusDataActionParams postActionParams = new PapyrusDataActionParams(postParams);
                BaseKit.performBlockAfterDelay(10L, new Runnable() {
                    @Override
                    public void run() {
                        MainAppCatalogView.this.didFireAction(postAction, null, postActionParams);
                        if (postActionParams.boolValueForProperty("close-popup", false)) {
                            MainAppCatalogView.this.dismissPopupView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same form gating as the other script hooks, but the script always receives a map containing
     * "subview", even when no form is named.
     */
    protected void performScriptWhenSwitchSubView(String identifier) {
        PapyrusTopSection topSection = mSbmlView.getTopSection();
        String scriptWhenSwitchSubView = (topSection != null ? topSection.valueForProperty("script-when-switch-subview") : null);
        if (scriptWhenSwitchSubView != null) {
            String formWhenSwitchSubView = (topSection != null ? topSection.valueForProperty("form-when-switch-subview") : null);
            if (formWhenSwitchSubView == null || validateFormDataForIdentifier(formWhenSwitchSubView)) {
                HashMap formValue = (formWhenSwitchSubView != null ? getFormDataForIdentifier(formWhenSwitchSubView) : null);
                // Copying into a new HashMap keeps the put below out of the form's own data map.
                HashMap valueWithSubView = new HashMap(NSDictionary.safeDictionary(formValue));
                // Overrides any form field that is also named "subview".
                valueWithSubView.put("subview", identifier);
                performScript(scriptWhenSwitchSubView, valueWithSubView, false);
            }
        }
    }

    /**
     * Lets the base class create the view, then captures the container blank view and the subview
     * tab bar.
     */
    @Override
    public PapyrusObjectView sbmlViewCreateViewForObject(PapyrusSbmlView sbmlView, PapyrusObject object, PapyrusObjectHelper helper) {
        PapyrusObjectView objectView = super.sbmlViewCreateViewForObject(sbmlView, object, helper);
        if (objectView instanceof PapyrusBlankView) {
            PapyrusBlankView blankView = (PapyrusBlankView)objectView;
            if (blankView.valueForProperty("id").equals("container")) {
                // Reuse the existing container so its content survives a reload
                if (mContainerView != null) {
                    // The freshly built blankView only donates its layout and wiring here. The
                    // kept instance is returned in its place and the new view is dropped.
                    mContainerView.setFrame(blankView.getFrame());
                    mContainerView.setOwner(blankView.getOwner());
                    mContainerView.setDelegate(blankView.getDelegate());
                    mContainerView.setAutoresizingMask(blankView.getAutoresizingMask());
                    mContainerView.setObject(object, helper);
                    return mContainerView;
                } else {
                    // First container seen: it is kept and given a generated Android view id, so
                    // the retained view carries a unique id.
                    mContainerView = blankView;
                    mContainerView.setId(View.generateViewId());
                }
            }

            // Reached for blank views with other ids and for the first container.
            return blankView;

        } else if (objectView instanceof PapyrusTabBarView) {
            PapyrusTabBarView tabBarView = (PapyrusTabBarView)objectView;
            // Only tab bars of type "subview" are captured. A later one replaces an earlier one,
            // so mTabBarView tracks the latest.
            if (tabBarView.valueForProperty("type").equals("subview")) {
                mTabBarView = tabBarView;
            }
        }

        return objectView;
    }

    @Override
    public void sbmlViewDidSelectItemForTabBarViewWithIdentifier(PapyrusSbmlView sbmlView, PapyrusTabBarView tabBarView, String identifier) {
        // Compared by reference, so selections on any other tab bar fall through without effect.
        if (mTabBarView == tabBarView) {
            HashMap params = new HashMap<String,Object>();
            params.put("subview", identifier);
            // Fired at once with only the "subview" param, unlike the lifecycle actions, which are
            // delayed by 10 ms.
            didFireAction("subview", null, new PapyrusDataActionParams(params));
        }
    }

}
