/*
 * Adapter that starts AppsFlyer attribution and uninstall tracking when both build keys are set,
 * and forwards trackEvent requests to the library. isEnabled records whether init got that far,
 * and trackEvent checks it before calling the library.
 */
package com.renvonia.sdk.impl;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.common.BuildConfig;
import com.renvonia.sdk.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerSdk extends SDKClass {
    final String TAG = "AppsFlyerSdk";
    private boolean isEnabled = false;
    @Override
    public void init(Context context) {
        super.init(context);
        // Needs both the AppsFlyer key and the FCM sender ID. If either is empty, init returns
        // with isEnabled still false and the library is never started.
        if (BuildConfig.APPSFLYER_KEY.isEmpty() || BuildConfig.FCM_SENDER_ID.isEmpty()) {
            return;
        }
        isEnabled = true;

        // All four callbacks are empty, so conversion and attribution data are received but not
        // used.
        AppsFlyerConversionListener conversionDataListener =new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {

            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        AppsFlyerLib.getInstance().init(BuildConfig.APPSFLYER_KEY, conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().enableUninstallTracking(BuildConfig.FCM_SENDER_ID);
        AppsFlyerLib.getInstance().startTracking(getApplication());
    }

    /**
     * Returns false when disabled. A missing eventName or eventValues throws JSONException out
     * through SDKWrapper.operate, where SDKHelper logs it.
     */
    public boolean trackEvent(JSONObject jsonObject) throws JSONException {
        if (!isEnabled)
            return false;

        String eventName = jsonObject.getString("eventName");
        JSONObject eventValues = jsonObject.getJSONObject("eventValues");
        Map<String, Object> map = Utils.json2Map(eventValues);
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), eventName, map);
        return true;
    }
}
