/*
 * Handles WebView chrome events for a UIWebView. JavaScript alert and confirm become platform
 * dialogs whose buttons, back press or outside tap answer the page's JsResult. Popup windows open
 * in a dialog that hosts a new UIWebView. Video fullscreen is shown either inline over the owner
 * view or through UIWebFullscreenView.show, and the fullscreen view and its callback are kept from
 * onShowCustomView until onHideCustomView for handleBackPressed and release to use. Protected
 * media ID permission requests are granted, and any other request gets the default handling.
 */
package net.jalsavo.papyrus.basekit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.jalsavo.papyrus.R;

public class UIWebChromeClient extends WebChromeClient
{
    private UIWebView mOwnerView;
    /**
     * Held only between onShowCustomView and onHideCustomView, together with mCustomViewCallback;
     * both are null at other times.
     */
    private UIWebFullscreenView mFullscreenView;
    private CustomViewCallback mCustomViewCallback;

    public UIWebChromeClient(UIWebView ownerView) {
        mOwnerView = ownerView;
    }

    public UIWebView getOwnerView() {
        return mOwnerView;
    }

    @Override
    public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
        alertMessageWithHandler(message, new RunBlock() {
            @Override
            public void run(Object argument) {
                result.confirm();
            }
        });

        return true;
    }

    @Override
    public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
        // Each answer is sent as a Handler message, so the JsResult call runs on the looper of the
        // thread that created the Handler.
        confirmMessageWithHandler(message,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        result.confirm();
                    }
                },
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        result.cancel();
                    }
                });

        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Returning true tells WebView a window is being created; createWindowWithMessage sets the
        // new view on the transport.
        createWindowWithMessage(resultMsg);
        return true;
    }

    @Override
    public void onShowCustomView(final View view, CustomViewCallback callback)
    {
        UIWebFullscreenView fullscreenView = new UIWebFullscreenView(mOwnerView.getContext());

        // For inline fullscreen, the video view goes into a layer with the owner's frame, inserted
        // just above the owner in its parent. Otherwise, or when the parent is not a UIView, the
        // fullscreen view shows itself with the allowed orientations.
        if (mOwnerView.isFullscreenInline()) {
            if (mOwnerView.getParent() instanceof UIView) {
                UIView parentView = (UIView)mOwnerView.getParent();
                int viewIndex = parentView.indexOfChild(mOwnerView);

                fullscreenView.setFrame(mOwnerView.getFrame());
                UIView.setFrame(view, fullscreenView.getBounds());
                fullscreenView.addView(view);

                parentView.addView(fullscreenView, viewIndex + 1);
            } else {
                fullscreenView.show(view, mOwnerView.getFullscreenOrientations());
            }
        } else {
            fullscreenView.show(view, mOwnerView.getFullscreenOrientations());
        }

        mFullscreenView = fullscreenView;
        mCustomViewCallback = callback;

        mOwnerView.didBeginFullscreen();
    }

    @Override
    public void onHideCustomView()
    {
        // Uses the view and callback kept by onShowCustomView, then clears them so that
        // handleBackPressed returns false again.
        mFullscreenView.hide();
        mCustomViewCallback.onCustomViewHidden();

        mFullscreenView = null;
        mCustomViewCallback = null;

        mOwnerView.clearFocus();
        mOwnerView.didEndFullscreen();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request)
    {
        String[] resources = request.getResources();
        boolean allowsMediaPlayback = false;

        // Stops at the first match; the grant covers only that resource, even if the request asked
        // for others too.
        for (int i = 0; i < resources.length; i++) {
            if (resources[i].equals(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID)) {
                allowsMediaPlayback = true;
                break;
            }
        }

        if (allowsMediaPlayback) {
            request.grant(new String[] { PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID });
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster()
    {
        // A blank 10 by 10 ARGB bitmap is used as the poster instead of the default one.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    public boolean handleBackPressed(boolean released) {
        // While fullscreen, a back press tells WebView the custom view was hidden and consumes the
        // press; the held fields stay set until onHideCustomView clears them.
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            return true;
        } else {
            return false;
        }
    }

    protected void alertMessageWithHandler(String message, final RunBlock handler)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerView.getContext());
        builder.setTitle(R.string.alert_notify);
        // Escaped newlines in the alert text are unescaped here, while the confirm text is shown
        // as given.
        builder.setMessage(NSString.getStringByUnescapingNewline(message));

        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.run(null);
            }
        });

        // Back or a tap outside answers the page as OK does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.run(null);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    protected void confirmMessageWithHandler(String message, final Handler positiveHandler, final Handler negativeHandler)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mOwnerView.getContext());
        builder.setTitle(R.string.alert_notify);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                positiveHandler.sendEmptyMessage(0);
            }
        });

        builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                negativeHandler.sendEmptyMessage(0);
            }
        });

        // Back or a tap outside answers the page as Cancel does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                negativeHandler.sendEmptyMessage(0);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    protected void createWindowWithMessage(Message resultMsg)
    {
        final Dialog dialog = new Dialog(mOwnerView.getContext());

        UIWebView newWebView = new UIWebView(mOwnerView.getContext());
        newWebView.setWebViewClient(mOwnerView.getWebViewClient());
        // The popup gets its own chrome client tied to the same owner, which dismisses the dialog
        // when the page closes the window.
        newWebView.setWebChromeClient(new UIWebChromeClient(mOwnerView) {
            @Override
            public void onCloseWindow(WebView window) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(newWebView);
        dialog.show();

        // The transport in the result message receives the new view, and sending the message hands
        // it back to WebView to load the popup.
        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
        transport.setWebView(newWebView);

        resultMsg.sendToTarget();
    }

    /**
     * Hides any fullscreen view without notifying the custom view callback.
     */
    public void release()
    {
        if (mFullscreenView != null) {
            mFullscreenView.hide();
        }
    }
}
