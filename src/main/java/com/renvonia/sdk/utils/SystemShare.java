/*
 * Starts an Android ACTION_SEND share from a JSON request and reports the outcome to JavaScript.
 * detect stores the callback pattern, callback key and request code on the instance. It then
 * builds either an image share (IMAGE, COMBINE) or a text share (any other type), aimed at one
 * package when packageName is non-empty and otherwise at a chooser. The host activity must forward
 * its results to onActivityResult, which detect also calls directly whenever sharing cannot start.
 * An instance tracks one pending share, so a second detect replaces the first one's callback data.
 */
package com.renvonia.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SystemShare {
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int COMBINE = 3;
    /**
     * Format pattern for the JavaScript callback; it receives CBKEY first and then the escaped
     * result JSON.
     */
    public String CALLBACK = "";
    public String CBKEY = "";
    /**
     * 用于 startActivityForResult 的回调来判断是否分享完成了
     */
    private int mRequestCode = 0;

    /**
     * requestCode must be the code the activity will later pass back, because onActivityResult
     * ignores every other code.
     */
    public void detect(Activity activity, JSONObject shareData, String packageName, int requestCode) {
        mRequestCode = requestCode;
        String cbkey = shareData.optString("cbkey", null);
        String callback = shareData.optString("callback", null);
        String title = shareData.optString("title", null);
        String content = shareData.optString("content", null);
        int platform = shareData.optInt("platform", 0);
        int typeCode = shareData.optInt("type", 0);
        // Unlike the other string keys, url defaults to an empty string, so jsUrl is never null.
        String jsUrl = shareData.optString("url");
        String picPath = shareData.optString("pic", null);
        CALLBACK = callback;
        CBKEY = cbkey;
        // Any type other than IMAGE or COMBINE, including a missing type (0), takes the text
        // branch below.
        if (typeCode == IMAGE || typeCode == COMBINE) {
            Uri imageUri = null;
            File sendImageFile = new File(picPath);
            // From Android N the file is shared through a content Uri whose authority is the app
            // package name plus ".fileprovider", which must match the provider the app declares.
            // Older versions share a copy on external storage as a file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", sendImageFile);
            } else {
                // The copy lives on external storage, so read permission is checked first. Without
                // it, permissions are requested with code 20002 and detect returns with no share
                // started and no callback sent.
                if (Utils.checkPermission(activity, Arrays.asList(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))) {
                    File file = Utils.copyImage(picPath, "shareImage");
                    // A null copy means the image was missing, undecodable or unwritable, and it
                    // is reported as a cancelled share (-2).
                    if (file == null) {
                        onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                        return;
                    }
                    imageUri = Uri.fromFile(file);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 20002);
                    return;
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if (typeCode == COMBINE) {
                // COMBINE adds text with the content and the url on separate lines; e.g. content
                // "Hi" and url "u" give "Hi", a newline, then "u".
                intent.putExtra(Intent.EXTRA_TEXT, content + "\n" + jsUrl);
            }

            if (packageName.length() > 0) {

                Intent targetedShare = new Intent();
                targetedShare.setAction(Intent.ACTION_SEND);
                targetedShare.setType("image/jpeg");

                List<ResolveInfo> resInfo = activity.getPackageManager().queryIntentActivities(targetedShare, 0);
                ResolveInfo found = null;
                if (resInfo != null && resInfo.size() > 0) {
                    for (ResolveInfo info : resInfo) {
                        // The first listed activity of the requested package is used; if the
                        // package has none, the share is reported as cancelled.
                        if (packageName.equals(info.activityInfo.packageName)) {
                            found = info;
                            break;
                        }
                    }
                }

                if (found == null) {
                    onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                } else {
                    intent.setComponent(new ComponentName(found.activityInfo.packageName, found.activityInfo.name));
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                // With no target package, the system chooser titled "Share" is shown.
                activity.startActivityForResult(Intent.createChooser(intent, "Share"), requestCode);
            }
        } else {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // An absent or empty content falls back to the url, so a url-only request still sends
            // text.
            if (content == null || content.equals("")) {
                content = jsUrl;
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(sendIntent, 0);
            if (infoList.isEmpty()) {
                onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                return;
            }
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : infoList) {
                Intent targetedShare = new Intent(Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                ActivityInfo activityInfo = info.activityInfo;

                // With a target package, the loop stops at that package's first activity, so the
                // list holds at most one intent. Otherwise every activity is kept except those
                // whose package name contains the filtered substring.
                if (packageName.length() > 0) {
                    if (packageName.equals(activityInfo.packageName)) {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, content);
                        targetedShare.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                        targetedShareIntents.add(targetedShare);
                        break;
                    }
                } else {
                    // 不是 FB 则把它放到列表里等着自定义目标选择器
                    if (!activityInfo.packageName.contains("facebook")) {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, content);
                        targetedShare.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                        targetedShareIntents.add(targetedShare);
                    }
                }
            }
            if (targetedShareIntents.isEmpty()) {
                onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                return;
            }
            // The first kept intent is removed and becomes the chooser's base; the rest become
            // EXTRA_INITIAL_INTENTS. E.g. four kept targets give one base intent plus three
            // extras.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share with");
            if (chooserIntent == null) {
                onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
                return;
            }
            if (!targetedShareIntents.isEmpty()) {
                // Add the rest of the extra intents (we remove the first intent from the list when we use it for the intent above)
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
            }
            try {
                // A launch failure shows a toast and is also reported as cancelled, so JavaScript
                // still gets a result on this path.
                activity.startActivityForResult(chooserIntent, requestCode);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, "Can not find component to share", Toast.LENGTH_SHORT).show();
                onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
        }
    }

    /**
     * Results for other request codes are ignored. RESULT_CANCELED maps to shareResult -2 and any
     * other result code maps to 0; e.g. RESULT_OK sends {"shareResult":0}, escaped, through
     * CALLBACK with CBKEY.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == mRequestCode) {
            Log.d("系统分享", "" + resultCode);
            if (resultCode == Activity.RESULT_CANCELED) {
                Utils.runJsCodeWithCallback(CALLBACK, CBKEY, Utils.getShareCallbackJson(-2));
            } else {
                Utils.runJsCodeWithCallback(CALLBACK, CBKEY, Utils.getShareCallbackJson(0));
            }
        }
    }
}
