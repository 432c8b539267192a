package net.jalsavo.papyrus;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import net.jalsavo.papyrus.basekit.UIApplication;

/**
 * Composes a mail: the system's mail app opens with the recipients filled in.
 */
public class PapyrusMailAgent {
    public void sendTo(ArrayList<String> recipients) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + String.join(",", recipients)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UIApplication.getSharedApplication().startActivity(intent);
    }
}
