// Stand-in for UMeng's game agent, which no registry here serves. onResume and onPause hand on to
// the served MobclickAgent; each call logs what it was given.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
        MobclickAgent.onPause(context);
    }

    public static void exchange(double money, String item, double coin, int source, String orderId) {
        // Only logs, whereas UMeng's game agent records the exchange for analytics.
        Log.d(TAG, "exchange: " + money + "," + item + "," + coin + "," + source + "," + orderId);
    }
}
