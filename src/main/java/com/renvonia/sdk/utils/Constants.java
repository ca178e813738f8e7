/*
 * Hands out increasing request codes from a shared static counter, starting one above its initial
 * value.
 */
package com.renvonia.sdk.utils;

public final class Constants {
    public static String TAG = Constants.class.getSimpleName();

    private static int UNIQUE_REQUEST_CODE = 0x53ea;

    public static int getUniqueReqCode() {
        UNIQUE_REQUEST_CODE++;
        return UNIQUE_REQUEST_CODE;
    }
}
