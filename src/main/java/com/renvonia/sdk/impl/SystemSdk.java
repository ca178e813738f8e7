/*
 * Adapter for platform features: sharing through SystemShare and fetching the Firebase messaging
 * token. Activity results carrying the inherited default request code go back to the same
 * SystemShare instance that started the share.
 */
package com.renvonia.sdk.impl;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.utils.Constants;
import com.renvonia.sdk.utils.SystemShare;
import com.renvonia.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemSdk extends SDKClass {
    SystemShare ss = new SystemShare();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Filtering on the same code that is passed to detect keeps other results out of
        // SystemShare.
        if (requestCode == mDefaultRequestCode) {
            ss.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean share(JSONObject jsonObject) {
        // Passes an empty package string, where WhatsappSdk passes its own package name.
        ss.detect(getActivity(), jsonObject, "", mDefaultRequestCode);
        return  true;
    }

    public void registerForRemoteNotification(JSONObject jsonObject) {
        String cbKey = "";
        String callback = "";
        try {
            // If a key is missing, the error is printed and that value stays empty, but the token
            // is still requested.
            cbKey = jsonObject.getString("cbkey");
            callback = jsonObject.getString("callback");
        }catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Final copies let the anonymous listener capture values that were assigned inside the
        // try.
        final String fcbKey = cbKey;
        final String fcallback = callback;

        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure only a warning is logged, and the callback never runs.
                    if (!task.isSuccessful()) {
                        Log.w(Constants.TAG, "getInstanceId failed", task.getException());
                        return;
                    }
                    String token = task.getResult().getToken();
                    Log.d(Constants.TAG, "fcm token:" + token);
                    Utils.runJsCodeWithCallback(fcallback, fcbKey, token);
                }
            });
    }
}
