/*
 * sync must run before getOpenUDID, which returns null until then; it reads "openudid" from
 * private preferences or stores a new value. The value is 64 SecureRandom bits as lowercase hex
 * with no leading zeros, so it can be shorter than 16 digits.
 */
package com.renvonia.kit;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Keeps one random hex id for this install; sync loads it, making it on first run.
 */
public class OpenUDID_manager {
    private static String sOpenUDID = null;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("OpenUDID", Context.MODE_PRIVATE);
        String openUDID = prefs.getString("openudid", null);
        if (openUDID == null) {
            openUDID = new BigInteger(64, new SecureRandom()).toString(16);
            prefs.edit().putString("openudid", openUDID).commit();
        }
        sOpenUDID = openUDID;
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
