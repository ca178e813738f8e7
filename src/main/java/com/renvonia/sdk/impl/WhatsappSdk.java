/*
 * Share adapter that passes the package name com.whatsapp to detect; otherwise it follows
 * SystemSdk's share path. Only activity results with the inherited default request code reach its
 * SystemShare.
 */
package com.renvonia.sdk.impl;

import android.content.Intent;

import com.renvonia.sdk.SDKClass;
import com.renvonia.sdk.utils.SystemShare;

import org.json.JSONObject;

public class WhatsappSdk extends SDKClass {
    SystemShare ss = new SystemShare();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mDefaultRequestCode) {
            ss.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean share(JSONObject jsonObject) {
        ss.detect(getActivity(), jsonObject, "com.whatsapp", mDefaultRequestCode);
        return  true;
    }
}
