/*
 * Hosts the game's GLSurfaceView and is the one place where Android lifecycle callbacks reach
 * Helper and SDKWrapper. onCreate wires things in order: Helper gets the activity, the view
 * becomes the content and is passed to SDKWrapper, the build's channel id is stored,
 * SDKWrapper.init runs, and Utils receives a handler that evaluates JavaScript through the
 * Cocos2dx bridge. Each later callback passes its arguments through unchanged. Helper receives
 * only resume, pause, new intents, activity results and permission results.
 */
package com.renvonia.casino;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.renvonia.nativelib.Helper;
import com.renvonia.sdk.SDKWrapper;
import com.renvonia.sdk.utils.Utils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The launcher activity: hands itself to Helper and the SDKs, and forwards its lifecycle to them.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.setContext(this);

        GLSurfaceView view = new GLSurfaceView(this);
        setContentView(view);
        SDKWrapper.getInstance().setGLSurfaceView(view, this);
        // setChannelId takes a String, so the build constant is converted here whatever its
        // numeric type. SDKClass keeps this value in mChannelId, which is empty until it is set.
        SDKWrapper.getInstance().setChannelId(String.valueOf(BuildConfig.CHANNEL_ID));
        SDKWrapper.getInstance().init(this);

        // Strings passed to this handler run in the game's JavaScript. The tests read the
        // callbacks from the kit classes back out of the bridge's recorded script list.
        Utils.setJavascriptHandler(new Utils.JavascriptHandler() {
            @Override
            public void eval(String js) {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Helper.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Helper.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Helper.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKWrapper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The SDKs are told before super runs, because the default back handling in super may
        // finish the activity.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go only to Helper. The tests show that answers delivered here reach
        // PermissionRequest's waiting callbacks and the location and install flows.
        Helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
