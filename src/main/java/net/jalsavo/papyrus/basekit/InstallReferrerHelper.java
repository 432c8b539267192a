package net.jalsavo.papyrus.basekit;

import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

/**
 * Asks Google Play's install referrer service how the app was installed.
 */
public class InstallReferrerHelper {
    /**
     * The block gets the referrer string, or null when the service is missing, refuses or fails.
     */
    public static void getInstallReferrer(final RunBlock block) {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(UIApplication.getSharedApplication()).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String referrer = null;
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        referrer = client.getInstallReferrer().getInstallReferrer();
                    } catch (RemoteException e) {
                        referrer = null;
                    }
                }
                client.endConnection();
                block.run(referrer);
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // The answer, if any, came with the setup; a later disconnect changes nothing.
            }
        });
    }
}
