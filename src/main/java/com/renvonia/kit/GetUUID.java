/*
 * getUUID reads the id from the private "GetUUID" preferences and, when none is stored, saves a
 * new random UUID with a synchronous commit. setContext must have run first, because the
 * preferences are opened through that activity.
 */
package com.renvonia.kit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random UUID made on first use and kept, so it stays the same until the app's data is cleared.
 */
public class GetUUID {
    private static Activity context = null;

    public static void setContext(Activity theCtx) {
        context = theCtx;
    }

    public static String getUUID() {
        SharedPreferences prefs = context.getSharedPreferences("GetUUID", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
