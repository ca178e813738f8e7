/*
 * Adapter for UMeng analytics: init configures the library with its key and channel, and page
 * views are reported manually through onPageStart and onPageEnd. trackEvent sends either a
 * purchase exchange or a generic event. isEnabled starts true and is cleared only when init finds
 * no key.
 */
package com.renvonia.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.umeng.BuildConfig;
import com.renvonia.sdk.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMengSdk extends SDKClass {
    final String TAG = "UMengSdk";
    /**
     * Because it starts true, calls made before init are not blocked by the checks below.
     */
    private boolean isEnabled = true;
    private static String KEY_PURCHASE = "af_purchase";
    @Override
    public void init(Context context) {
        super.init(context);
        if (BuildConfig.UMENG_KEY.isEmpty()) {
            isEnabled = false;
            return;
        }
        UMConfigure.init(context, BuildConfig.UMENG_KEY, String.valueOf(mChannelId), UMConfigure.DEVICE_TYPE_PHONE, "");

        // In manual page mode, page views come only from the onPageStart and onPageEnd requests
        // below.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);
        UMGameAgent.init(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded even when isEnabled is false, since this method and onPause have no check.
        UMGameAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(getContext());
    }

    public void onPageEnd(JSONObject params) {
        Log.d(TAG, "onPageEnd: " + isEnabled);
        if (!isEnabled) {
            return;
        }
        try {
            // A missing viewName throws inside the try and is printed, and nothing is reported.
            MobclickAgent.onPageEnd(params.getString("viewName"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPageStart(JSONObject params) {
        Log.d(TAG, "onPageStart: " + isEnabled);
        if (!isEnabled) {
            return;
        }
        try {
            MobclickAgent.onPageStart(params.getString("viewName"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean trackEvent(JSONObject jsonObject) throws JSONException {
        if (!isEnabled)
            return false;

        String eventName = jsonObject.getString("eventName");
        JSONObject eventValues = jsonObject.getJSONObject("eventValues");

        // Example: eventValues {"af_revenue":4.99,"af_content_id":"gems_100"} gives exchange(4.99,
        // "", 0, 90, "gems_100"). With neither key present, it gives exchange(0.0, "", 0, 90, "").
        if (eventName.equals(KEY_PURCHASE)) {
            try {
                String contentId = "";
                if (eventValues.has("af_content_id")) {
                    contentId = eventValues.optString("af_content_id", "");
                }

                double revenue = eventValues.optDouble("af_revenue", 0);
                int channel = 90;
                UMGameAgent.exchange(revenue, "", 0, channel, contentId);
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other event name sends its values as a map through onEventObject.
            Map<String, Object> map = Utils.json2Map(eventValues);
            MobclickAgent.onEventObject(getApplicationContext(), eventName, map);
        }
        return true;
    }
}
