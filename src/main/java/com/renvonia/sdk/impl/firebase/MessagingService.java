package com.renvonia.sdk.impl.firebase;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c;

public class MessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessagingService";

    private void sendRegistrationToServer(String token) {
        AppsFlyerLib.getInstance().updateServerUninstallToken(this.getApplicationContext(),token);
    }

    @Override
    public void onMessageReceived(c remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.a());
        if (remoteMessage.b().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.b());
        }
        if (remoteMessage.c() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.c().a());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }
}
