// Stand-in for Firebase instance id: on a device the token comes from Google Play services and
// Google's servers, which can't be reached here. This one makes a random token once per install,
// keeps it in the app's preferences and hands it on in a real Task (play-services-tasks).
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId sInstance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
        String stored = prefs.getString("token", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", stored).commit();
        }
        final String token = stored;
        // Tasks.forResult gives a task that is already complete, whereas Firebase's task completes
        // only once the token comes back from its servers.
        return Tasks.forResult((InstanceIdResult) () -> token);
    }
}
