/*
 * Runs each screen as an Android activity that keeps a chain of presenting and presented
 * controllers. presentViewController leaves the caller in a static slot, and the next controller's
 * onCreate picks it up to link the two; dismissViewController or onDestroy unlinks them. onCreate
 * loads the view and holds back the first layout hooks until the first global layout, after which
 * mStarted allows the appear and disappear callbacks. Those callbacks come from onResume and
 * onPause, or from onStart and onStop in multi-window mode. Status bar visibility and style are
 * both written into one decor-view flag set together with mLayoutOptions, and keyboard changes are
 * published as notifications.
 */
package net.jalsavo.papyrus.basekit;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

import net.jalsavo.papyrus.sbml.Rect;

public class UIViewController extends BaseActivity implements View.OnSystemUiVisibilityChangeListener
{
    /**
     * Layout flags ORed into every flag write by setStatusBarHidden and setStatusBarStyle;
     * onCreate starts it as fullscreen plus stable layout.
     */
    private int mLayoutOptions;
    private Handler mVisibilityHandler;
    /**
     * Flags that onSystemUiVisibilityChange forces back after every change while a lock is held;
     * it holds the unlocked sentinel otherwise.
     */
    private int mLockedVisibility;

    private boolean mStatusBarHidden;
    private UIApplication.UIStatusBarStyle mStatusBarStyle;

    /**
     * Set in onCreate from sPresentingController and cleared on dismiss or destroy;
     * getTopmostViewController follows these links down from the root.
     */
    private UIViewController mPresentingController;
    private UIViewController mPresentedController;
    private UIApplication.UIInterfaceOrientation mInterfaceOrientation;
    /**
     * Last native controller presented; it gets the activity and permission results that no
     * registered handler claims.
     */
    private UINativeController mNativeController;

    /**
     * Set on the presenter and run by the presented controller's onPresentComplete, after that
     * controller's first layout.
     */
    private Runnable mPresentCompletion;
    /**
     * Runs at the end of onDestroy, once the finish() started by dismissViewController has
     * completed.
     */
    private Runnable mDismissCompletion;
    private boolean mViewLoaded;
    private boolean mStarted;
    private boolean mEditing;
    private boolean mDismissing;
    /**
     * Set by a presented controller as it goes away, so that the next onResume calls
     * viewWillAppear even in multi-window mode; onResume then clears it.
     */
    private boolean mDismissingPresentedController;
    private boolean mKeyboardVisible;

    /**
     * Keyed by request code; onActivityResult removes an entry after running its handler, so each
     * handler runs at most once.
     */
    private HashMap<Integer, RunBlock> mResultHandlers;

    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardVisibilityListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Compared against the cached state so the callback fires only on a change and not on
            // every layout pass; multi-window mode skips detection.
            if (! isInMultiWindowMode() && mKeyboardVisible != KeyboardUtils.isKeyboardVisible(getContentView())) {
                mKeyboardVisible = !mKeyboardVisible;
                onKeyboardVisibilityChanged(mKeyboardVisible);
            }
        }
    };

    /**
     * Handoff slot: presentViewController sets it just before startActivity, and the new
     * controller's onCreate consumes it and sets it back to null. A second presentation made
     * before that onCreate would replace the value.
     */
    private static UIViewController sPresentingController;

    /**
     * Follows presented links from the application's root controller to the last one. With A
     * presenting B and B presenting C, it returns C; with no root, it returns null.
     */
    public static UIViewController getTopmostViewController() {
        UIViewController controller = getRootViewController();

        while (controller != null && controller.getPresentedViewController() != null) {
            controller = controller.getPresentedViewController();
        }

        return controller;
    }

    public static UIViewController getRootViewController() {
        return UIApplication.getSharedApplication().getRootViewController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Clearing the slot here means a later activity that was not started through
        // presentViewController is not linked to anything.
        if (sPresentingController != null) {
            mPresentingController = sPresentingController;
            sPresentingController.mPresentedController = this;
            sPresentingController = null;
        }

        mInterfaceOrientation = UIApplication.getSharedApplication().getStatusBarOrientation();

        mLayoutOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // 2147483646 marks that no system UI visibility is locked
        mLockedVisibility = 2147483646;
        mVisibilityHandler = new Handler();
        mResultHandlers = new HashMap<>();

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);

        // Applies the preferred status bar state before the view exists; mStarted is still false,
        // so no layout listener is added yet.
        setNeedsStatusBarAppearanceUpdate();

        onPreCreate();

        loadView(savedInstanceState);

        // The keyboard watcher and the rotation observer are both removed again in onDestroy.
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardVisibilityListener);
        registerSystemSettingsObserver(Settings.System.ACCELEROMETER_ROTATION, true, mRotationObserver);

        // Held back until the first global layout so that the hooks see measured views. mStarted
        // becomes true only after they run, and it gates the callbacks in onStart, onResume,
        // onPause and onStop.
        runOnGlobalLayout(new RunBlock() {
            @Override
            public void run(Object result) {
                onInitialLayout();
                onUpdateStatusBarAppearance();
                onPrepareView();

                if (mPresentingController != null) {
                    onPresentComplete();
                }

                mStarted = true;
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // In multi-window mode a visible activity can be paused, so appearance follows start and
        // stop here instead of resume and pause.
        if (mStarted && mPresentedController == null && isInMultiWindowMode()) {
            viewWillAppear(true);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mStarted) {
            // A controller coming back from a presented one gets viewWillAppear whatever its mode,
            // because that controller's dismissal set mDismissingPresentedController.
            if ((mPresentedController == null && !isInMultiWindowMode()) || mDismissingPresentedController) {
                viewWillAppear(true);
            }

            mDismissingPresentedController = false;
        }

        setNeedsStatusBarAppearanceUpdate();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // A finishing controller reports that it disappeared even if it still has a presented
        // controller or is in multi-window mode.
        if (mStarted && ((mPresentedController == null && !isInMultiWindowMode()) || isFinishing())) {
            viewDidDisappear(true);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (mStarted && mPresentedController == null && isInMultiWindowMode()) {
            viewDidDisappear(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        UIDevice.getCurrentDevice().didChangeRotation();
        BaseKit.configureDisplayMetrics();

        // Refreshed after the new configuration is laid out, so getInterfaceOrientation returns
        // the old orientation until that layout pass.
        runOnGlobalLayout(new RunBlock() {
            @Override
            public void run(Object result) {
                viewDidLayoutSubviews();
                mInterfaceOrientation = UIApplication.getSharedApplication().getStatusBarOrientation();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Registered handlers take precedence and get only the result code, not the intent. Codes
        // without a handler go to the native controller, if there is one.
        if (mResultHandlers.containsKey(requestCode)) {
            mResultHandlers.get(requestCode).run(resultCode);
            mResultHandlers.remove(requestCode);
        } else {
            if (mNativeController != null) {
                mNativeController.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mNativeController != null) {
            mNativeController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        didReceiveMemoryWarning();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Unlinks this controller the same way dismissViewController does when destruction was not
        // started by a dismissal.
        if (mPresentingController != null) {
            mPresentingController.mDismissingPresentedController = true;
            mPresentingController.mPresentedController = null;
        }

        // Runs here only when dismissViewController was not the cause; after onBackPressed it runs
        // through the stored completion instead.
        if (! mDismissing) {
            didDismissViewController();
        }

        mPresentingController = null;
        mDismissing = false;

        if (mDismissCompletion != null) {
            mDismissCompletion.run();
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardVisibilityListener);

        unregisterSystemSettingsObserver(mRotationObserver);

        release();
    }

    /**
     * The flag is set before viewDidLoad so that a getView call made inside viewDidLoad does not
     * load the view again.
     */
    protected void onLoadView()
    {
        mViewLoaded = true;
        viewDidLoad();
    }

    protected void loadView(Bundle savedInstanceState)
    {
        // Subclasses supply the layout name through getXmlName; the base class returns null.
        setContentView(BaseKit.loadFromXml(getXmlName()));
    }

    /**
     * Loads the view if getView has not already done so, then runs the first layout and appear
     * callbacks.
     */
    protected void onPrepareView()
    {
        if (! mViewLoaded) {
            onLoadView();
        }

        viewDidLayoutSubviews();
        viewWillAppear(true);
    }

    protected void onPresentComplete()
    {
        // Called on the presented controller; it runs the completion that its presenter stored in
        // presentViewController.
        if (mPresentingController.mPresentCompletion != null) {
            mPresentingController.mPresentCompletion.run();
        }
    }

    /**
     * One-shot: the listener removes itself before running the handler, and the handler is passed
     * null.
     */
    protected void runOnGlobalLayout(final RunBlock handler)
    {
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        handler.run(null);
                    }
                });
    }

    protected String getXmlName() {
        return null;
    }

    public boolean isStarted()
    {
        return mStarted;
    }

    public UIView getView()
    {
        if (! mViewLoaded) {
            onLoadView();
        }

        return getContentView();
    }

    /**
     * First child of the android content frame, cast to UIView; it is null before setContentView,
     * and the root set by loadView must be a UIView for the cast to work.
     */
    protected UIView getContentView() {
        ViewGroup container = (ViewGroup)findViewById(android.R.id.content);
        return (container != null && container.getChildCount() > 0) ? (UIView)container.getChildAt(0) : null;
    }

    public UIViewController getPresentingViewController() {
        return mPresentingController;
    }

    public UIViewController getPresentedViewController() {
        return mPresentedController;
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
    }

    public boolean isEditing() {
        return mEditing;
    }

    public boolean isBeingDismissed() {
        return mDismissing;
    }

    public UIApplication.UIInterfaceOrientation getInterfaceOrientation() {
        return mInterfaceOrientation;
    }

    public boolean shouldAutorotate() {
        return ! BaseKit.isRotationLocked();
    }

    public boolean shouldAutorotateToInterfaceOrientation(UIApplication.UIInterfaceOrientation interfaceOrientation) {
        return true;
    }

    public void willRotateToInterfaceOrientation(UIApplication.UIInterfaceOrientation interfaceOrientation, int duration) {

    }

    public void didRotateFromInterfaceOrientation(UIApplication.UIInterfaceOrientation fromInterfaceOrientation) {

    }

    /**
     * Reapplies the hidden state and then the style, and each writes the full flag set. Once
     * started, it also calls onUpdateStatusBarAppearance after the next layout.
     */
    public void setNeedsStatusBarAppearanceUpdate() {
        setStatusBarHidden(prefersStatusBarHidden(), true);
        setStatusBarStyle(getPreferredStatusBarStyle());

        if (mStarted) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    onUpdateStatusBarAppearance();
                }
            });
        }
    }

    protected boolean prefersStatusBarHidden() {
        return false;
    }

    protected UIApplication.UIStatusBarStyle getPreferredStatusBarStyle() {
        return UIApplication.UIStatusBarStyle.Default;
    }

    public void setNeedsIdleTimerStatusUpdate() {
        UIApplication.getSharedApplication().setIdleTimerDisabled(prefersIdleTimerDisabled());
    }

    protected boolean prefersIdleTimerDisabled() {
        return false;
    }

    public UIApplication.UIInterfaceOrientation getPreferredInterfaceOrientationForPresentation() {
        return UIApplication.UIInterfaceOrientation.Unknown;
    }

    public int getSupportedInterfaceOrientations() {
        return UIApplication.UIInterfaceOrientationMaskAll;
    }

    public void presentViewController(Intent intent, boolean animated, final Runnable completion)
    {
        // A native controller is an Intent subclass that starts itself. Its completion runs after
        // a 10 ms delay and is not tied to any new activity.
        if (intent instanceof UINativeController) {
            final UINativeController controller = (UINativeController)intent;
            controller.startActivity(this);

            if (completion != null) {
                BaseKit.performBlockAfterDelay(10L, new Runnable() {
                    @Override
                    public void run() {
                        completion.run();
                    }
                });
            }

            mNativeController = controller;
        } else {
            // Consumed by the onCreate of the next UIViewController activity. A native controller
            // creates none, so it is set only here.
            sPresentingController = this;
            startActivity(intent);
            // The new controller's onPresentComplete runs this only after its first layout, which
            // is well after this method returns.
            mPresentCompletion = completion;
        }
    }

    public void willDismissViewControllerAnimated(boolean animated) {

    }

    /**
     * Dismissal always finishes the deepest presented controller: called on A with A, B and C
     * linked, it forwards to C. The completion is stored and runs in C's onDestroy.
     */
    public void dismissViewController(final boolean animated, Runnable completion)
    {
        if (mPresentedController != null) {
            mPresentedController.dismissViewController(animated, completion);
        } else {
            if (mPresentingController != null) {
                mPresentingController.mDismissingPresentedController = true;
                mPresentingController.mPresentedController = null;
            }

            mPresentingController = null;
            mDismissing = true;
            mDismissCompletion = completion;

            finish();

            if (! animated) {
                // Zero enter and exit animations remove the finish transition when the dismissal
                // is not animated.
                overridePendingTransition(0, 0);
            }
        }
    }

    public void didDismissViewController() {

    }

    protected void onPreCreate() {

    }

    protected void onInitialLayout() {

    }

    protected void onUpdateStatusBarAppearance() {

    }

    protected void viewWillAppear(boolean animated) {

    }

    protected void viewDidLayoutSubviews() {

    }

    protected void viewDidDisappear(boolean animated) {

    }

    protected void viewDidLoad() {

    }

    public void setStatusBarHidden(boolean hidden, boolean animated) {
        // Hiding sets the hide-navigation, fullscreen and sticky immersive flags. On API 23 and
        // later, the Default style adds the light status bar flag, read here from the stored
        // style.
        int visibility = hidden ?
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                : 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mStatusBarStyle == UIApplication.UIStatusBarStyle.Default) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(visibility | mLayoutOptions);

        mStatusBarHidden = hidden;
    }

    public boolean isStatusBarHidden() {
        return mStatusBarHidden;
    }

    public void setStatusBarStyle(UIApplication.UIStatusBarStyle style) {
        // Mirrors setStatusBarHidden but takes the hidden state from the field and the style from
        // the argument, so a call to either one keeps the other's setting.
        int visibility = mStatusBarHidden ?
                (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                : 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (style == UIApplication.UIStatusBarStyle.Default) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }

        getWindow().getDecorView().setSystemUiVisibility(visibility | mLayoutOptions);
        mStatusBarStyle = style;
    }

    public void setLayoutOptions(int layoutOptions) {
        mLayoutOptions = layoutOptions;
        setNeedsStatusBarAppearanceUpdate();
    }

    public void lockSystemUIVisibility() {
        // Captures the current flags; onSystemUiVisibilityChange then forces them back after every
        // change until the lock is released.
        mLockedVisibility = getWindow().getDecorView().getSystemUiVisibility();
    }

    public void unlockSystemUIVisibility() {
        mLockedVisibility = 2147483646;
    }

    public void startActivityForResult(Intent intent, int requestCode, RunBlock handler) {
        startActivityForResult(intent, requestCode);
        mResultHandlers.put(requestCode, handler);
    }

    protected void didReceiveMemoryWarning() {

    }

    protected void registerSystemSettingsObserver(String name, boolean notifyForDescendants, ContentObserver observer) {
        getContentResolver().registerContentObserver(Settings.System.getUriFor(name), notifyForDescendants, observer);
    }

    protected void unregisterSystemSettingsObserver(ContentObserver observer) {
        getContentResolver().unregisterContentObserver(observer);
    }

    private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            configureOrientation();
        }
    };

    protected void onKeyboardVisibilityChanged(boolean open)
    {
        NSNotificationCenter center = NSNotificationCenter.getDefaultCenter();
        HashMap<String, Object> userInfo = new HashMap<>();

        // Only the height carries keyboard data; x, y and width are zero.
        Rect keyboardFrame = new Rect(0, 0, 0, KeyboardUtils.getKeyboardHeight(getContentView()));
        userInfo.put(UIWindow.UIKeyboardFrameEndUserInfoKey, keyboardFrame);

        if (open) {
            center.fireNotification(UIWindow.UIKeyboardWillShowNotification, userInfo);
        } else {
            center.fireNotification(UIWindow.UIKeyboardWillHideNotification, userInfo);
        }
    }

    public void configureOrientation() {
    }

    public void handleOrientation() {
    }

    public void resetOrientation() {
    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        // Foreground service start exists only from API 26, so older versions use a plain start.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return startService(service);
        } else {
            return super.startForegroundService(service);
        }
    }

    @Override
    public boolean isInMultiWindowMode() {
        // Multi-window mode exists from API 24; earlier versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return super.isInMultiWindowMode();
        } else {
            return false;
        }
    }

    public void release() {
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility)
    {
        if (mLockedVisibility != 2147483646) {
            // Applied at once and again on the next handler turn, so the flags are repeated after
            // the current change has been dispatched.
            getWindow().getDecorView().setSystemUiVisibility(mLockedVisibility);

            mVisibilityHandler.post(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(mLockedVisibility);
                }
            });
        } else {
            getContentView().requestLayout();
        }

        // Forwards the change to the topmost controller so that it applies its own lock or layout;
        // that controller is topmost itself, so it forwards nothing further.
        UIViewController controller = getTopmostViewController();

        if (controller != this) {
            controller.onSystemUiVisibilityChange(visibility);
        }
    }

    protected boolean handleBackPressed(boolean released) {
        return false;
    }

    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (handleKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (handleKeyUp(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        // A back press goes to handleBackPressed first. If that does not handle it, this
        // controller dismisses itself, or its deepest presented one, and didDismissViewController
        // runs through the completion.
        if (! handleBackPressed(true)) {
            willDismissViewControllerAnimated(true);

            dismissViewController(true, new Runnable() {
                @Override
                public void run() {
                    didDismissViewController();
                }
            });
        }
    }
}
