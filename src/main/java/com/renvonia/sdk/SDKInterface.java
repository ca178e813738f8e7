/*
 * Contract of Activity lifecycle and setup callbacks, with init taking a Context and
 * setGLSurfaceView taking the rendering view. It matches the set that SDKWrapper forwards, one by
 * one, to each loaded adapter.
 */
package com.renvonia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public interface SDKInterface {

    public void	onResume();

    public void	onPause();

    public void	onRestart();


    public void onStart();


    public void	onStop();

    public void	onDestroy();

    public void	onNewIntent(Intent intent);


    public void	onSaveInstanceState(Bundle outState);


    public void	onRestoreInstanceState(Bundle savedInstanceState);


    public void	onConfigurationChanged(Configuration newConfig);


    public void	onBackPressed();

    /**
     * Carries the request code, so an implementation can ignore results it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent);

    /**
     * SDKWrapper.init stores its context first and then passes that same context here.
     */
    public void init(Context context);

    public void setGLSurfaceView(GLSurfaceView view);
}
