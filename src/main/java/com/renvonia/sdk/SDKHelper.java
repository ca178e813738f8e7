/*
 * Static entry points that take a JSON string, parse it and pass it to the SDKWrapper singleton,
 * which picks an adapter by the "sdk" field and calls that adapter's method named after the
 * helper. Errors are logged and swallowed, and only isSupport reports failure, as false.
 */
package com.renvonia.sdk;

import android.util.Log;

import org.json.JSONObject;

public class SDKHelper {
    /**
     * Must be called directly from a public helper, so that stack frame 1 is that helper:
     * login(...) becomes operate("login", ...).
     */
    private static void invoke(String data){
        String method = "";
        try{
            // The calling helper's name selects the SDK method to invoke
            method = new Exception().getStackTrace()[1].getMethodName();
            JSONObject jsonObject = new JSONObject(data);
            // A request whose adapter lacks that method, such as login sent to UMengSdk, ends in
            // the catch below.
            SDKWrapper.getInstance().operate(method, jsonObject);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("SDKHelper", "sdk调用失败: " + method + " " + data);
        }
    }

    public static boolean isSupport(String params){
        try{
            JSONObject jsonObject = new JSONObject(params);
            // Missing keys, bad JSON and a NoSuchMethodException from check all become false.
            return SDKWrapper.getInstance().check(jsonObject.getString("sdk"), jsonObject.getString("method"));
        }catch (Exception e){
            e.printStackTrace();
            Log.e("SDKHelper", "sdk接口检查失败: " + params);
        }
        return false;
    }
    public static void login(String params){
        invoke(params);
    }
    public static void trackEvent(String params){
        invoke(params);
    }
    public static void share(String params){
        invoke(params);
    }
    public static void onPageStart(String params){
        invoke(params);
    }
    public static void onPageEnd(String params){
        invoke(params);
    }
    public static void registerForRemoteNotification(String params){
        try{
            JSONObject jsonObject = new JSONObject(params);
            // Overrides any "sdk" value the caller sent, so this request always targets SystemSdk.
            jsonObject.put("sdk", "SystemSdk");
            SDKWrapper.getInstance().operate("registerForRemoteNotification", jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void getFriendList(String params){
        invoke(params);
    }
    public static void invite(String params){
        invoke(params);
    }
    public static void showAd(String params){
        invoke(params);
    }
    public static void preparePayment(String params) {
        invoke(params);
    }
    public static void pay(String params) {
        invoke(params);
    }
}
