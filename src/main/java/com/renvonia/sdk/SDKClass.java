/*
 * Holds the context given to init and the channel id, and gives subclasses typed views of that
 * context. getContext and getActivity return null before init. getApplicationContext and
 * getApplication dereference the context, so they need init to have run. getActivity and
 * getApplication also cast, which works only when init received an Activity whose application
 * context is an Application.
 */
package com.renvonia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.renvonia.sdk.utils.Constants;

/**
 * Base of the SDKs that SDKWrapper finds in com.renvonia.sdk.impl. Lifecycle calls do nothing
 * unless a subclass overrides them.
 */
public abstract class SDKClass implements SDKInterface {
    private Context mainActive = null;

    /**
     * Distinct per instance, so each SDK can tell its own activity results apart.
     */
    protected int mDefaultRequestCode = Constants.getUniqueReqCode();

    protected String mChannelId = "";

    /**
     * Defaults to an empty string until AppActivity passes the build's channel id through
     * SDKWrapper.
     */
    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public Context getContext() {
        return mainActive;
    }

    public Activity getActivity() {
        return (Activity) mainActive;
    }

    public Context getApplicationContext() {
        return mainActive.getApplicationContext();
    }

    public Application getApplication() {
        return (Application) mainActive.getApplicationContext();
    }

    @Override
    public void init(Context context) {
        // A subclass that overrides init must call super, or every getter keeps seeing null.
        mainActive = context;
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
