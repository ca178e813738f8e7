/*
 * Central dispatcher: a lazily created singleton holds a list of adapter objects, built by
 * scanning the impl package for class names ending in Sdk. It routes each request to one adapter
 * by reflection and forwards Activity callbacks to all of them. setGLSurfaceView stores the
 * context and loads the adapters. It must run before init, setChannelId, the lifecycle forwards,
 * check or operate, unless addSDKClass has already created the list. Until then sdkClasses is
 * null, and iterating or searching it throws NullPointerException.
 */
package com.renvonia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import com.renvonia.sdk.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SDKWrapper {
    private static SDKWrapper mInstace = null;
    private List<SDKClass> sdkClasses = null;
    /**
     * Context used to scan for adapter classes; set by setGLSurfaceView and replaced by init.
     */
    private Context mainActive = null;

    private static String TAG = "SDKWrapper";

    public static SDKWrapper getInstance() {
        if (mInstace == null) {
            mInstace = new SDKWrapper();
        }
        return mInstace;
    }

    public SDKWrapper() {
    }

    /**
     * Matches on the simple class name, so "SystemSdk" finds com.renvonia.sdk.impl.SystemSdk.
     * Returns the first match in list order, and null for a null or empty name.
     */
    private SDKClass findSdk(String sdk) {
        if (sdk == null || sdk.isEmpty())
            return null;
        for (SDKClass sdkClass : sdkClasses) {
            if (sdkClass.getClass().getSimpleName().equals(sdk))
                return sdkClass;
        }
        return null;
    }

    /**
     * True only when the adapter declares or inherits a public method taking exactly one
     * JSONObject; a missing method throws NoSuchMethodException instead of returning false.
     */
    public boolean check(String sdkName, String method) throws  NoSuchMethodException {
        SDKClass sdkClass = findSdk(sdkName);
        if (sdkClass != null) {
            Class<?> clazz = sdkClass.getClass();
            clazz.getMethod(method, JSONObject.class);
            return true;
        }
        Log.d(TAG, "check: 找不到" + sdkName + "." + method + "的接入实现");
        return false;
    }

    /**
     * Throws JSONException when "sdk" is absent. The adapter method's return value is discarded,
     * and an exception thrown inside it arrives wrapped in InvocationTargetException.
     */
    public void operate(String method, JSONObject jsonObject) throws Exception{
        String sdkName = jsonObject.getString("sdk");
        SDKClass sdkClass = findSdk(sdkName);
        if (sdkClass != null) {
            Class<?> clazz = sdkClass.getClass();
            Method hamethod = clazz.getMethod(method, jsonObject.getClass());
            hamethod.invoke(sdkClass, jsonObject);
        }else{
            throw new Exception("找不到sdk." + method + "的接入实现");
        }
    }

    public void loadSDKClass(){
        String pkgName = "com.renvonia.sdk.impl";
        // Dots are escaped to match literally, giving "^com\.renvonia\.sdk\.impl\..*Sdk$". This
        // matches "com.renvonia.sdk.impl.SystemSdk" and classes in subpackages.
        String pkg = pkgName.replace(".", "\\.");
        String matcher = "^" + pkg + "\\..*Sdk$";
        Log.d(TAG, "match sdk class:" + matcher);
        // The scan uses the application context of mainActive, so the context must already be set.
        List<String> scans = Utils.getClassnamesFromPackage(getContext().getApplicationContext(), matcher);
        List<SDKClass> sdkClasses = new ArrayList<>();
        for (String className : scans){
            try {
                // A class that fails to load, lacks a public no-argument constructor or is not an
                // SDKClass is logged and skipped, so the rest still load.
                Class<?> clazz = Class.forName(className);
                SDKClass sdkClass = (SDKClass)clazz.newInstance();
                sdkClasses.add(sdkClass);
                Log.d(TAG, "sdk loaded: " + className);
            }catch (Exception e){
                Log.e(TAG, "sdk load error: " + className);
            }
        }

        // Replaces the whole list, dropping any adapters added earlier through addSDKClass.
        this.sdkClasses = sdkClasses;
    }

    /**
     * Appends without a duplicate check, so an adapter added twice gets every forwarded callback
     * twice.
     */
    public void addSDKClass(SDKClass sdk) {
        if (null == sdkClasses) {
            sdkClasses = new ArrayList<SDKClass>();
        }

        sdkClasses.add(sdk);
    }

    /**
     * Loads adapters before forwarding the view so that each one receives it. Calling this again
     * builds fresh instances and drops the old ones.
     */
    public void setGLSurfaceView(GLSurfaceView view, Context activity) {
        mainActive = activity;
        loadSDKClass();
        for (SDKClass item : sdkClasses) {
            item.setGLSurfaceView(view);
        }
    }

    public void setChannelId(String channelId) {
        for (SDKClass item: sdkClasses) {
            item.setChannelId(channelId);
        }
    }

    public Context getContext() {
        return mainActive;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (SDKClass item : sdkClasses) {
            item.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Adapters initialise in list order, after mainActive has been replaced.
     */
    public void init(Context context) {
        mainActive = context;
        for (SDKClass item : sdkClasses) {
            item.init(context);
        }
    }

    public void onResume() {
        for (SDKClass item : sdkClasses) {
            item.onResume();
        }
    }

    public void onPause() {
        for (SDKClass item : sdkClasses) {
            item.onPause();
        }
    }

    public void onRestart() {
        for (SDKClass item : sdkClasses) {
            item.onRestart();
        }
    }

    public void onStart() {
        for (SDKClass item : sdkClasses) {
            item.onStart();
        }
    }


    public void onStop() {
        for (SDKClass item : sdkClasses) {
            item.onStop();
        }
    }

    public void onDestroy() {
        for (SDKClass item : sdkClasses) {
            item.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (SDKClass item : sdkClasses) {
            item.onNewIntent(intent);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKClass item : sdkClasses) {
            item.onSaveInstanceState(outState);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass item : sdkClasses) {
            item.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKClass item : sdkClasses) {
            item.onConfigurationChanged(newConfig);
        }
    }

    public void onBackPressed() {
        for (SDKClass item : sdkClasses) {
            item.onBackPressed();
        }
    }
}
