package net.jalsavo.papyrus;

import android.content.Intent;
import android.net.Uri;

import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * Dials a phone number: the system's dialer opens with the number filled in.
 */
public class PapyrusPhoneAgent {
    public void callTo(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UIApplication.getSharedApplication().startActivity(intent);
    }
}
