package net.jalsavo.papyrus.basekit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

/**
 * Holds a web page's full-screen video view: either over the web view (the chrome client adds it
 * to the web view's superview) or, through show, over the whole screen in a dialog of its own.
 */
public class UIWebFullscreenView extends UIView {
    private Dialog mDialog;
    private int mPreviousOrientation;

    public UIWebFullscreenView(Context context) {
        super(context);
    }

    /**
     * Shows the view over the whole screen, turning the activity to the allowed orientations
     * (UIKit's mask: 2 and 4 portrait, 8 and 16 landscape). Back is handed to the activity, whose
     * web view then leaves full screen.
     */
    public void show(View view, int orientations) {
        UILayoutParams params = new UILayoutParams(getBounds());
        params.autoresizingMask = 18;
        addView(view, params);

        mDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(this);
        mDialog.setCancelable(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && getContext() instanceof Activity) {
                    ((Activity)getContext()).onBackPressed();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        if (getContext() instanceof Activity) {
            Activity activity = (Activity)getContext();
            mPreviousOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(getScreenOrientation(orientations));
        }
        mDialog.show();
    }

    /**
     * Takes the view off the screen and lets go of the video view.
     */
    public void hide() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).setRequestedOrientation(mPreviousOrientation);
            }
        }
        else {
            removeFromSuperview();
        }
        removeAllViews();
    }

    private static int getScreenOrientation(int orientations) {
        boolean portrait = (orientations & 6) != 0;
        boolean landscape = (orientations & 24) != 0;
        if (portrait && !landscape) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        if (landscape && !portrait) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
    }
}
