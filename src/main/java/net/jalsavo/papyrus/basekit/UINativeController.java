package net.jalsavo.papyrus.basekit;

import android.content.Intent;

/**
 * An activity that is not a UIViewController (a system screen such as a picker), presented with
 * UIViewController.presentViewController. The presenter starts it for a result and hands the
 * result and any permission answers back here; subclasses read them.
 */
public class UINativeController extends Intent {
    public static final int REQUEST_CODE = 0x4E43;

    public void startActivity(UIViewController presentingController) {
        presentingController.startActivityForResult(this, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
