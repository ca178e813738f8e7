/*
 * Firebase Cloud Messaging service that passes every refreshed registration token to AppsFlyer as
 * its uninstall-tracking token. Incoming messages are only logged (sender, data payload,
 * notification body) and trigger no other action.
 */
package com.renvonia.sdk.impl.firebase;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessagingService";

    /**
     * Passes the application context, not the service itself, to AppsFlyer along with the new
     * token.
     */
    private void sendRegistrationToServer(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(),token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Each part is logged only when present, since a message can carry data, a notification,
        // both or neither.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        // Runs on every token refresh, so AppsFlyer always receives the latest token.
        sendRegistrationToServer(token);
    }
}
