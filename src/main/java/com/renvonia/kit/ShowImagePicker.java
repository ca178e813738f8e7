/*
 * pickImage saves the callback and key from its JSON argument in static fields and starts
 * ACTION_PICK for images. The activity's onActivityResult must be routed here so that the result
 * can be matched against a request code fixed when the class loads. A second pick made before the
 * first result arrives overwrites the saved callback.
 */
package com.renvonia.kit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.renvonia.sdk.utils.Constants;
import com.renvonia.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the player pick an image from the system picker, copies it into the app's cache dir and
 * calls back with the copy's path.
 */
public class ShowImagePicker {
    private static String TAG = ShowImagePicker.class.getSimpleName();
    /**
     * The code is drawn once when the class loads and stays the same for every pick.
     */
    private static int REQCODE_PICK = Constants.getUniqueReqCode();

    private static Activity context = null;
    private static String cbkey = "";
    private static String callback = "";

    public static void setContext(Activity theCtx) {
        context = theCtx;
    }

    public static void pickImage(String cbParam) {
        // If the JSON fails to parse or lacks a key, the error is printed, any field read before
        // the failure stays set, and the picker opens anyway.
        try {
            JSONObject json = new JSONObject(cbParam);
            cbkey = json.getString("cbkey");
            callback = json.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        context.startActivityForResult(intent, REQCODE_PICK);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel, another requester's code, or a result with no URI returns without a callback;
        // PickerTest checks that a cancelled pick adds no script.
        if (requestCode != REQCODE_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // createTempFile gives each pick a unique name, so earlier copies are not overwritten.
            // The suffix is .jpg whatever format was picked.
            File image = File.createTempFile("picked", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(image)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until read returns -1 at end of stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The callback runs only after the output stream has closed, so the path it reports
            // points at a complete file.
            Utils.runJsCodeWithCallback(callback, cbkey, image.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "pickImage: cannot copy " + uri, e);
        }
    }
}
