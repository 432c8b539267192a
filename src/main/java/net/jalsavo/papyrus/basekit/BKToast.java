package net.jalsavo.papyrus.basekit;

import android.widget.Toast;

/**
 * A short message shown briefly over whatever is on screen; show may be called from any thread.
 */
public class BKToast {
    private final String mMessage;

    public BKToast(String message) {
        mMessage = message;
    }

    public void show() {
        BaseKit.performBlockOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UIApplication.getSharedApplication(), mMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
