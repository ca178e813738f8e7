/*
 * showDataPickerView saves the callback and key, then starts DatePickerActivity for a result under
 * its GET_TIME code. The result must be routed to onActivityResult here. PickerTest shows that the
 * value is seconds at local midnight of the chosen date, and that a cancel produces no callback.
 */
package com.renvonia.kit;

import android.app.Activity;
import android.content.Intent;

import com.renvonia.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens DatePickerActivity for the game and calls back with the "timestamp" it returns.
 */
public class TimerPickerControl {
    private static String cbkey = "";
    private static String callback = "";

    public static void showDataPickerView(String param, Activity activity) {
        try {
            JSONObject json = new JSONObject(param);
            cbkey = json.getString("cbkey");
            callback = json.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, DatePickerActivity.class);
        activity.startActivityForResult(intent, DatePickerActivity.GET_TIME);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data calls back. A missing "timestamp" extra is passed on
        // as null.
        if (requestCode == DatePickerActivity.GET_TIME && resultCode == Activity.RESULT_OK && data != null) {
            Utils.runJsCodeWithCallback(callback, cbkey, data.getStringExtra("timestamp"));
        }
    }
}
