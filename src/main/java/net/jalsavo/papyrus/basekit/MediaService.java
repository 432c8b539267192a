package net.jalsavo.papyrus.basekit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's "MediaService" (looked up by that name in the app's package), which keeps
 * media playing while the main activity is bound to it.
 */
public class MediaService extends Service {
    public class Binder extends android.os.Binder {
    }

    private final Binder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
