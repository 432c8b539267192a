/*
 * Application delegate for the book runtime. At launch it compares the stored system and bundle
 * versions with the current ones, clears caches when either differs, registers a view class for
 * each object type name and installs an HTTP response cache. It also keeps one pending sign-in
 * request and one pending payment request, offering incoming redirect URLs to them in that order,
 * and one view chosen to play in the background. Links are opened according to their scheme, and a
 * memory warning empties the image, text and URL caches.
 */
package net.jalsavo.papyrus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.HttpResponseCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import net.jalsavo.papyrus.basekit.BKAppDelegate;
import net.jalsavo.papyrus.basekit.BKJukebox;
import net.jalsavo.papyrus.basekit.BKNetwork;
import net.jalsavo.papyrus.basekit.BaseKit;
import net.jalsavo.papyrus.basekit.NSArray;
import net.jalsavo.papyrus.basekit.NSBundle;
import net.jalsavo.papyrus.basekit.NSURL;
import net.jalsavo.papyrus.basekit.RunBlock;
import net.jalsavo.papyrus.basekit.UIApplication;
import net.jalsavo.papyrus.basekit.UIDevice;
import net.jalsavo.papyrus.basekit.UIViewController;
import net.jalsavo.papyrus.basekit.UIWebViewController;
import net.jalsavo.papyrus.cloud.AuthRequest;
import net.jalsavo.papyrus.payment.PaymentRequest;

public class PapyrusAppDelegate extends BKAppDelegate {
    static {
        System.loadLibrary("errs");
        System.loadLibrary("sbml");
    }

    /**
     * At most one pending request of each kind; registering a new one replaces the old, and its
     * wrapped handler clears the field after running.
     */
    private PapyrusAuthRequest mAuthRequest;
    private PapyrusPaymentRequest mPaymentRequest;
    /**
     * The single view to play in the background; null when none is scheduled.
     */
    private PapyrusObjectView mPlayerForBackground;

    @Override
    public boolean applicationWillFinishLaunching(UIApplication application, Intent launchOptions) {
        // Nothing here runs if the base launch step fails, and that false is passed on.
        if (super.applicationWillFinishLaunching(application, launchOptions)) {
            SharedPreferences defaultPreferences = BaseKit.getDefaultPreferences();
            SharedPreferences.Editor editor = defaultPreferences.edit();

            String currentSystemVersion = UIDevice.getCurrentDevice().getSystemVersion();
            // A null stored value marks a first launch: the version is saved and caches are
            // cleared, but no change callback is made.
            String cachedSystemVersion = defaultPreferences.getString("SystemVersion", null);

            String currentBundleVersion = NSBundle.getMainBundle().getBundleVersion();
            String cachedBundleVersion = defaultPreferences.getString("BundleVersion", null);
            boolean shouldClearCache = false;

            // With stored version A and current version B, B is saved, the callback gets A, and
            // the caches are marked for clearing.
            if (!currentSystemVersion.equals(cachedSystemVersion)) {
                editor.putString("SystemVersion", currentSystemVersion);
                if (cachedSystemVersion != null) {
                    applicationDidChangeFromSystemVersion(application, cachedSystemVersion);
                }
                shouldClearCache = true;
            }

            if (!currentBundleVersion.equals(cachedBundleVersion)) {
                editor.putString("BundleVersion", currentBundleVersion);
                if (cachedBundleVersion != null) {
                    applicationDidChangeFromBundleVersion(application, cachedBundleVersion);
                }
                shouldClearCache = true;
            }

            // Both keys are written in one apply, which saves in the background.
            editor.apply();

            if (shouldClearCache) {
                // Caches are cleared only after the new versions have been recorded.
                discardAllCache();
            }

            // Registration and the URL cache setup run on every successful launch, after any cache
            // clearing.
            registerObjectClasses();
            configureURLCache();
            return true;
        }
        return false;
    }

    public Class getClassForBook() {
        return PapyrusBook.class;
    }

    /**
     * Empty hooks for subclasses; each receives the previously stored version string.
     */
    protected void applicationDidChangeFromSystemVersion(UIApplication application, String cachedSystemVersion) {
    }

    protected void applicationDidChangeFromBundleVersion(UIApplication application, String cachedBundleVersion) {
    }

    /**
     * Maps each object type name to its view class, such as "image" to PapyrusImageView and
     * "image.qrcode" to PapyrusQrCodeView.
     */
    public void registerObjectClasses() {
        PapyrusObjectView.registerObjectClassForType(PapyrusTabBarView.class, "tabbar");
        PapyrusObjectView.registerObjectClassForType(PapyrusSectionView.class, "section");
        PapyrusObjectView.registerObjectClassForType(PapyrusSbmlFileView.class, "sbml");
        PapyrusObjectView.registerObjectClassForType(PapyrusSbmlListView.class, "sbmls");
        PapyrusObjectView.registerObjectClassForType(PapyrusImageView.class, "image");
        PapyrusObjectView.registerObjectClassForType(PapyrusLabel.class, "label");
        PapyrusObjectView.registerObjectClassForType(PapyrusButton.class, "button");
        PapyrusObjectView.registerObjectClassForType(PapyrusTextField.class, "textfield");
        PapyrusObjectView.registerObjectClassForType(PapyrusTextView.class, "text");
        PapyrusObjectView.registerObjectClassForType(PapyrusCheckBox.class, "checkbox");
        PapyrusObjectView.registerObjectClassForType(PapyrusChoicesView.class, "choices");
        PapyrusObjectView.registerObjectClassForType(PapyrusProgressView.class, "progress");
        PapyrusObjectView.registerObjectClassForType(PapyrusSlider.class, "slider");
        PapyrusObjectView.registerObjectClassForType(PapyrusTimer.class, "timer");
        PapyrusObjectView.registerObjectClassForType(PapyrusInputControl.class, "input");
        PapyrusObjectView.registerObjectClassForType(PapyrusNodeView.class, "node");
        PapyrusObjectView.registerObjectClassForType(PapyrusPhotoView.class, "photo");
        PapyrusObjectView.registerObjectClassForType(PapyrusPhotoZoomView.class, "photozoom");
        PapyrusObjectView.registerObjectClassForType(PapyrusPhotoPlusView.class, "photoplus");
        PapyrusObjectView.registerObjectClassForType(PapyrusPhotoRollView.class, "photoroll");
        PapyrusObjectView.registerObjectClassForType(PapyrusPhotoScrollView.class, "photoscroll");
        PapyrusObjectView.registerObjectClassForType(PapyrusMultiPhotoView.class, "multiphoto");
        PapyrusObjectView.registerObjectClassForType(PapyrusMapView.class, "map");
        PapyrusObjectView.registerObjectClassForType(PapyrusMiniMapView.class, "minimap");
        PapyrusObjectView.registerObjectClassForType(PapyrusAudioView.class, "audio");
        PapyrusObjectView.registerObjectClassForType(PapyrusVideoView.class, "video");
        PapyrusObjectView.registerObjectClassForType(PapyrusWebVideoView.class, "webvideo");
        PapyrusObjectView.registerObjectClassForType(PapyrusYouTubeView.class, "youtube");
        PapyrusObjectView.registerObjectClassForType(PapyrusVimeoView.class, "vimeo");
        PapyrusObjectView.registerObjectClassForType(PapyrusWebtoonView.class, "webtoon");
        PapyrusObjectView.registerObjectClassForType(PapyrusWebView.class, "web");
        PapyrusObjectView.registerObjectClassForType(PapyrusComicView.class, "comic");
        PapyrusObjectView.registerObjectClassForType(PapyrusPdfPageView.class, "pdf");
        PapyrusObjectView.registerObjectClassForType(PapyrusSpriteView.class, "sprite");
        PapyrusObjectView.registerObjectClassForType(PapyrusEffectView.class, "effect");
        PapyrusObjectView.registerObjectClassForType(PapyrusAnimationView.class, "animation");
        PapyrusObjectView.registerObjectClassForType(PapyrusChartView.class, "chart");
        PapyrusObjectView.registerObjectClassForType(PapyrusCameraView.class, "camera");
        PapyrusObjectView.registerObjectClassForType(PapyrusBlankView.class, "blank");
        PapyrusObjectView.registerObjectClassForType(PapyrusQrCodeView.class, "image.qrcode");
    }

    /**
     * Empties the shared image and text caches and the cached books and articles.
     */
    public void discardAllCache() {
        PapyrusImageCache.getSharedCache().clear();
        PapyrusTextCache.getSharedCache().clear();
        PapyrusBook.discardAllCache();
        PapyrusArticle.discardAllCache();
    }

    /**
     * Only one view is kept, so scheduling another one replaces it.
     */
    public void schedulePlayingForBackground(PapyrusObjectView view) {
        if (mPlayerForBackground != view) {
            mPlayerForBackground = view;
        }
    }

    public PapyrusObjectView getPlayerForBackground() {
        return mPlayerForBackground;
    }

    /**
     * Clears only when view is the one scheduled, so an older view cannot cancel a newer one.
     */
    public void cancelPlayingForBackground(PapyrusObjectView view) {
        if (mPlayerForBackground == view) {
            mPlayerForBackground = null;
        }
    }

    /**
     * The wrapper casts the result to a Uri, passes it on, then drops the pending request so later
     * redirects skip it.
     */
    public void registerAuthRequest(AuthRequest authRequest, final RunBlock handler) {
        RunBlock authHandler = new RunBlock() {
            @Override
            public void run(Object info) {
                Uri redirectURL = (Uri) info;
                handler.run(redirectURL);
                mAuthRequest = null;
            }
        };
        mAuthRequest = new PapyrusAuthRequest(authRequest, authHandler);
    }

    /**
     * The wrapper unboxes info, so it must be a non-null Integer; after the handler runs, the
     * pending request is dropped.
     */
    public void registerPaymentRequest(PaymentRequest paymentRequest, final RunBlock handler) {
        RunBlock paymentHandler = new RunBlock() {
            @Override
            public void run(Object info) {
                int transactionState = (Integer) info;
                handler.run(transactionState);
                mPaymentRequest = null;
            }
        };
        mPaymentRequest = new PapyrusPaymentRequest(paymentRequest, paymentHandler);
    }

    /**
     * http and https open in an in-app web view over the topmost controller, tel and mailto go to
     * the phone and mail agents, and any other scheme goes to the application.
     */
    public void openURL(Uri url) {
        if (NSURL.isEqualToScheme(url, "http") || NSURL.isEqualToScheme(url, "https")) {
            UIWebViewController webViewController = new UIWebViewController(url);
            UIViewController topmostViewController = UIViewController.getTopmostViewController();
            topmostViewController.presentViewController(webViewController, true, null);
        } else if (NSURL.isEqualToScheme(url, "tel")) {
            PapyrusPhoneAgent phoneAgent = new PapyrusPhoneAgent();
            // For example "tel:123" leaves "123".
            String phoneNumber = NSURL.getAbsoluteString(url).substring(4);    // tel: 4문자 제거
            phoneAgent.callTo(phoneNumber);
        } else if (NSURL.isEqualToScheme(url, "mailto")) {
            PapyrusMailAgent mailAgent = new PapyrusMailAgent();
            // For example "mailto:x" leaves "x", wrapped in a one-item array.
            String emailAddress = NSURL.getAbsoluteString(url).substring(7);   // mailto: 7문자 제거
            mailAgent.sendTo(NSArray.getArrayWithObjects(new String[]{emailAddress}));
        } else {
            UIApplication.getSharedApplication().openURL(url);
        }
    }

    public boolean canOpenURL(Uri url) {
        return UIApplication.getSharedApplication().canOpenURL(url);
    }

    public void configureURLCache() {
        // The cache lives in an http folder inside the app cache directory.
        File directory = new File(UIApplication.getSharedApplication().getCacheDir(), "http");
        // The folder is made now, as the cache's delete() fails on a folder that is missing.
        directory.mkdirs();
        try {
            // The limit is 10 MiB, 10 × 1024 × 1024 = 10485760 bytes; a failed install is only
            // logged.
            HttpResponseCache.install(directory, 10L * 1024 * 1024);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no cache is installed.
     */
    public void clearURLCache() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            try {
                // delete() empties and uninstalls the cache, so a fresh one is installed after.
                cache.flush();
                cache.delete();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A new cache is installed even if flush or delete threw.
            configureURLCache();
        }
    }

    @Override
    public void applicationDidEnterBackground(UIApplication application) {
        // Reflection finds a public play() on the view's runtime class; if none exists the
        // exception is logged and nothing else happens.
        if (mPlayerForBackground != null) {
            try {
                Method method = mPlayerForBackground.getClass().getMethod("play");
                method.invoke(mPlayerForBackground);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void applicationWillEnterForeground(UIApplication application) {
        if (mPlayerForBackground != null) {
            try {
                Method method = mPlayerForBackground.getClass().getMethod("play");
                method.invoke(mPlayerForBackground);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void applicationDidBecomeActive(UIApplication application) {
        // Each activation turns cellular network use off.
        BKNetwork.setAllowCellularNetwork(false);
    }

    @Override
    public void applicationWillTerminate(UIApplication application) {
        // Base termination runs first, then the shared jukebox stops.
        super.applicationWillTerminate(application);
        BKJukebox.getSharedInstance().stop();
    }

    @Override
    public boolean applicationOpenURL(UIApplication application, Uri redirectURL, Intent options) {
        // The sign-in request gets the URL first, then the payment request; false means neither
        // one claimed it.
        if (mAuthRequest != null && mAuthRequest.handleOpenURL(redirectURL)) {
            return true;
        }

        if (mPaymentRequest != null && mPaymentRequest.handleOpenURL(redirectURL)) {
            return true;
        }

        return false;
    }

    @Override
    public void applicationDidReceiveMemoryWarning(UIApplication application) {
        // Unlike discardAllCache, this leaves book and article caches alone, while the URL cache
        // is emptied and reinstalled.
        PapyrusImageCache.getSharedCache().clear();
        PapyrusTextCache.getSharedCache().clear();
        clearURLCache();
    }
}
