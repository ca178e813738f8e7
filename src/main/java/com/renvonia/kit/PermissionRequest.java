/*
 * requestPermission calls back at once when Utils reports that every permission is already held.
 * Otherwise it files the callback under a new code from Constants and asks through ActivityCompat.
 * When the answer arrives, its entry is removed, so each callback fires at most once and unknown
 * or repeated codes are ignored. The map and the activity are static and shared by all activities;
 * setContext must run before any request or before opening settings.
 */
package com.renvonia.kit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.renvonia.sdk.utils.Constants;
import com.renvonia.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and hands the answer, which the activity forwards through
 * onRequestPermissionsResult, to the IPermissionResp waiting under its request code.
 */
public class PermissionRequest {
    private static String TAG = PermissionRequest.class.getSimpleName();

    private static Activity context = null;
    private static Map<Integer, IPermissionResp> waiting = new HashMap<>();

    public static void setContext(Activity theCtx) {
        context = theCtx;
    }

    public static void requestPermission(String[] permissions, IPermissionResp resp) {
        if (Utils.checkPermission(context, permissions)) {
            resp.onPermissionsGranted();
            return;
        }
        int requestCode = Constants.getUniqueReqCode();
        waiting.put(requestCode, resp);
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes issued by other requesters are not in the map and return here without effect.
        IPermissionResp resp = waiting.remove(requestCode);
        if (resp == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // A permission with no matching grant entry counts as denied. For example, [READ, WRITE]
        // answered with [GRANTED, DENIED] gives denied = [WRITE], so onPermissionsDenied receives
        // only WRITE.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An interrupted request comes back with empty arrays: nothing was granted.
        if (denied.isEmpty() && grantResults.length > 0) {
            resp.onPermissionsGranted();
        } else {
            resp.onPermissionsDenied(denied.toArray(new String[0]));
        }
    }

    public static void requestNecessaryPermission() {
        // Both outcomes are only logged under the class's simple name as the tag; no other code
        // waits on them.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermission(permissions, new IPermissionResp() {
            @Override
            public void onPermissionsGranted() {
                Log.d(TAG, "necessary permissions granted");
            }

            @Override
            public void onPermissionsDenied(String[] permission) {
                Log.w(TAG, "necessary permissions denied: " + Arrays.toString(permission));
            }
        });
    }

    public static void startInstallPermissionSettingActivity() {
        // Opens the system screen for this package's unknown-sources setting. It is started
        // without a request code, so no result comes back to this class.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        context.startActivity(intent);
    }
}
