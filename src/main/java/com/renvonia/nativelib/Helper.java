/*
 * Bridges a script or WebView layer to the Android host activity through static calls. setContext
 * must run first: it stores the Activity in _context and hands it to the kit helpers, and nearly
 * every other method uses _context. Calls that touch views, dialogs or the clipboard are posted
 * with runOnUiThread. Calls that answer asynchronously parse a JSON message for its callback and
 * cbkey fields and reply through Utils.runJsCodeWithCallback. The launch scheme URL is stored in
 * schemeUrl by setContext or onNewIntent and handed out once by getLaunchConfig, while activity
 * lifecycle and result events are forwarded to the kit classes.
 */
package com.renvonia.nativelib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.htwk.rummy.R;
import com.renvonia.casino.BuildConfig;
import com.renvonia.kit.GetUUID;
import com.renvonia.kit.IPermissionResp;
import com.renvonia.kit.LocationHelper;
import com.renvonia.kit.OpenUDID_manager;
import com.renvonia.kit.PermissionRequest;
import com.renvonia.kit.ShowImagePicker;
import com.renvonia.kit.TimerPickerControl;
import com.renvonia.sdk.SDKHelper;
import com.renvonia.sdk.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    /**
     * Holds the data URI of the launching or latest intent. Empty means none is pending, and
     * getLaunchConfig resets it to empty after reading it.
     */
    public static String schemeUrl = ""; // app 启动的 URL

    private static double latitude = 0.0;

    private static double longitude = 0.0;

    public static final String TAG = "RenvoNiaCasino";

    /**
     * Shared Activity for every method here. It stays null until setContext runs, so any call that
     * dereferences it before then throws NullPointerException.
     */
    private static Activity _context;

    /**
     * Holds at most one indicator: showActivityIndicator cancels the previous dialog before
     * creating a new one, and both show and hide touch this field only on the UI thread.
     */
    private static ProgressDialog progressDialog;

    /**
     * Non-null while the splash dialog is showing. showSplashScreen uses it to skip a second show,
     * and hideSplashScreen clears it.
     */
    private static Dialog mSplashDialog;

    /**
     * true selects sensor landscape and false selects sensor portrait, so the device can still
     * flip between the two sensor-driven variants of the chosen orientation.
     */
    public static void changeOientationH(boolean horizental) {
        Log.d("changeOientationH", String.valueOf(horizental));
        _context.setRequestedOrientation(
                horizental ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * The permissions argument is not used; PermissionRequest decides which permissions to
     * request.
     */
    public static void checkNecessaryPermission(String permissions) {
        PermissionRequest.requestNecessaryPermission();
    }


    // MARK: - 粘贴板相关方法

    public static void copyToPasteboard(final String txt) {
        // The copy is posted to the UI thread, so it happens after this method has already
        // returned.
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager)_context.getSystemService(_context.CLIPBOARD_SERVICE);

                // "Label" is only the clip's description; the text itself is stored as a
                // plain-text clip.
                ClipData clipData = ClipData.newPlainText("Label", txt);
                clip.setPrimaryClip(clipData);
                Log.d(TAG, "复制到剪切板->" + txt);
            }
        });

    }

    // receive from js, and send the clipboard text back through the callback
    public static void getDataFromPasteboard(String msg) {
        // If msg is not valid JSON or lacks cbkey or callback, the parse stops at the first
        // failing getString. Fields not yet read stay empty strings, and the callback is still
        // attempted with them.
        JSONObject json;
        String cbKey = "";
        String callback = "";
        try {
            json = new JSONObject(msg);
            cbKey = json.getString("cbkey");
            callback = json.getString("callback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied into final locals because the anonymous Runnable can only capture effectively
        // final variables, and cbKey and callback are reassigned above.
        final String cbKeyTmp = cbKey;
        final String callbackTmp = callback;
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String result = "";
                try {
                    ClipboardManager clip = (ClipboardManager) _context.getSystemService(_context.CLIPBOARD_SERVICE);
                    Log.e("Video", "cmb");
                    // When the clipboard holds no text, getText returns null, so toString throws
                    // and result stays empty.
                    result = clip.getText().toString();
                    Log.e("Video", result);
                } catch (Exception e) {
                    // clipboard empty or unreadable: send an empty result
                }
                // Runs on the UI thread after every read attempt, passing an empty string whenever
                // the read failed.
                Utils.runJsCodeWithCallback(callbackTmp, cbKeyTmp, result);
            }

        });
    }


    /**
     * 拷贝文件到指定路径
     *
     * @param sUDiskFilePath
     *            需要被拷贝的文件所在的路径(包含文件名)
     * @param tDirPath
     *            拷贝的目标路径，直接与文件名拼接
     * @param fileName
     *            拷贝过去后,重新的文件名，需要后缀. 如:ranking.json
     * @return 是否完成拷贝
     */
    public static boolean copyFile(String sUDiskFilePath, String tDirPath,
                                   String fileName) {
        // Only the two paths are checked; fileName is used as given.
        if (sUDiskFilePath == null || tDirPath == null) {
            return false;
        }
        // tDirPath and fileName are joined by plain concatenation, so the directory must end with
        // a separator. For example, "/sdcard/data" plus "ranking.json" gives
        // "/sdcard/dataranking.json".
        File target = new File(tDirPath + fileName);

        // try-with-resources closes both streams, and with them their channels, even when the
        // transfer throws. Opening the output stream truncates an existing target.
        try (FileInputStream fileInputStream = new FileInputStream(new File(sUDiskFilePath));
             FileOutputStream fileOutputStream = new FileOutputStream(target)) {
            FileChannel in = fileInputStream.getChannel();
            FileChannel out = fileOutputStream.getChannel();
            // Copies the source's full length in one call, writing from offset 0 of the target.
            out.transferFrom(in, 0, in.size());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Two independent reflection attempts on hidden framework classes. A missing class, method or
     * field in either one is only logged and does not stop the other.
     */
    public static void disableAndroidPWarningDialog() {
        try {
            // This block only loads PackageParser$Package and makes its String constructor
            // accessible; nothing is constructed.
            Class<?> forName = Class
                    .forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = forName.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cl = Class.forName("android.app.ActivityThread");
            Method method = cl.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as its receiver and returns
            // this process's ActivityThread instance, whose field is set below.
            Object localObject = method.invoke(null);
            Field field = cl.getDeclaredField("mHiddenApiWarningShown");
            field.setAccessible(true);
            field.setBoolean(localObject, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * msg is not used. killProcess ends the current process, and System.exit(0) follows as a
     * second way to stop it.
     */
    public static void exitApp(String msg) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Falls back to the fixed name only when the string resource lookup throws.
     */
    public static String getAppName() {
        String appName = "";
        try {
            appName = _context.getString(R.string.app_name);
        } catch (Exception e) {
            appName = "RenvoNia Casino";
        }
        return appName;
    }

    /**
     * Appending "" turns a null versionName into the text "null" rather than returning null.
     * "1.0.0" is returned only when the package lookup fails.
     */
    public static String getAppVersion() {
        String version = "1.0.0";
        try {
            String pkName = _context.getPackageName();
            PackageInfo pinfo = _context.getPackageManager().getPackageInfo(pkName, 0);
            version = pinfo.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            // none
        }

        return version;
    }

    /**
     * Fixed at build time from BuildConfig, like getFuncVersion.
     */
    public static int getChannelId() {
        return BuildConfig.CHANNEL_ID;
    }

    /**
     * Returns null until setContext has run.
     */
    public static Activity getContext() {
        return _context;
    }

    public static String getDevName() {
        return Build.MODEL;
    }

    /**
     * Builds a digit string from "35" followed by the last decimal digit of the length of each of
     * thirteen Build fields; for example, a BRAND of length 7 adds "7" and one of length 12 adds
     * "2". Its hashCode and the serial's hashCode become the two 64-bit halves of the UUID.
     */
    public static String getDeviceId() {
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
                + (Build.DEVICE.length() % 10)
                + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
                + (Build.ID.length() % 10)
                + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10)
                + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        // 13 digits
        String m_szAndroidID = null;

        try {
            // SERIAL is read reflectively. If reading it fails or yields null, so that toString
            // throws, the catch path uses the current time in milliseconds instead, and the result
            // then differs on each call.
            m_szAndroidID = Build.class.getField("SERIAL").get(null).toString();
            // hashcode may overflow
            return new UUID(m_szDevIDShort.hashCode(),
                    m_szAndroidID.hashCode()).toString();

        } catch (Exception e) {
            m_szAndroidID = String.valueOf(System.currentTimeMillis());
            return new UUID(m_szDevIDShort.hashCode(),
                    m_szAndroidID.hashCode()).toString();

        }
    }

    /**
     * Collects Build constants into a JSON string. org.json drops a key whose value is null, so a
     * null field, such as an unknown radio version, is left out rather than written as null.
     */
    public static String getDeviceInfo() {
        JSONObject json = new JSONObject();

        try {
            // 官方api
            json.put("BOARD", Build.BOARD);
            json.put("BOOTLOADER", Build.BOOTLOADER);
            json.put("BRAND", Build.BRAND);
            json.put("CPU_ABI", Build.CPU_ABI);
            json.put("CPU_ABI2", Build.CPU_ABI2);
            json.put("DEVICE", Build.DEVICE);
            json.put("DISPLAY", Build.DISPLAY);
            json.put("RADIO_VERSION", Build.getRadioVersion());
            json.put("FINGERPRINT", Build.FINGERPRINT);
            json.put("HARDWARE", Build.HARDWARE);
            json.put("HOST", Build.HOST);
            json.put("ID", Build.ID);
            json.put("MANUFACTURER", Build.MANUFACTURER);
            json.put("MODEL", Build.MODEL);
            json.put("PRODUCT", Build.PRODUCT);
            json.put("SERIAL", Build.SERIAL);
            json.put("TAGS", Build.TAGS);
            json.put("TIME", Build.TIME);
            json.put("TYPE", Build.TYPE);
            json.put("USER", Build.USER);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Returns the path only when READ_EXTERNAL_STORAGE is granted, and otherwise an empty string,
     * which callers must treat as unavailable.
     */
    public static String getExternalStorageDirectory() {
        if (Utils.checkPermission(_context, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE))) {
            return Environment.getExternalStorageDirectory() + "";
        }
        return "";
    }

    public static String getFuncVersion() {
        return BuildConfig.FUNC_VERSION;
    }

    // app 是 scheme 启动时，返回启动的 scheme URL
    public static String getLaunchConfig() {
        // Read-and-clear: a second call returns empty until onNewIntent or setContext stores a new
        // URL.
        String schemeUrlReturn = schemeUrl;
        schemeUrl = "";
        return schemeUrlReturn;
    }

    public static String getLocation(int type) {
        return LocationHelper.getLocation(type);
    }

    /**
     * Returns 2 when the mobile network is connected, else 1 when Wi-Fi is connected, else 0.
     * Mobile is checked first, so a device with both connected reports 2. Any other active
     * transport also falls through to 0.
     */
    public static final int getNetworkInfo() {
        ConnectivityManager cManager = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State gprs = mobile == null ? null : mobile.getState();
            if (NetworkInfo.State.CONNECTED == gprs) {
                return 2;
            }
            NetworkInfo wifiInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
            if (NetworkInfo.State.CONNECTED == wifi) {
                return 1;
            }
        }

        return 0;

    }

    /**
     * Caches the first getDeviceId result in the "Helper" preferences under "OpenUDID". Later
     * calls therefore return the same value even where getDeviceId would produce a new one from
     * its time fallback.
     */
    public static String getOpenUDID() {
        SharedPreferences sharedPref = _context
                .getSharedPreferences("Helper", Context.MODE_PRIVATE);
        String openUDID = sharedPref.getString("OpenUDID", "");
        if (openUDID == null || openUDID.trim().length() == 0) {
            openUDID = getDeviceId();
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putString("OpenUDID", openUDID);
            // commit writes synchronously, so the value is stored before the id is returned.
            sharedPrefEditor.commit();
        }
        return openUDID;
    }

    /**
     * Maps a null from OpenUDID_manager to an empty string.
     */
    public static String getOpenUDIDEx() {
        String openUDID = OpenUDID_manager.getOpenUDID();
        return openUDID == null ? "" : openUDID;
    }


    public static int getSystemVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }


    public static String getUUID() {
        return GetUUID.getUUID();

    }

    /**
     * versionCode is an int, so the result is always digits, and "0" is returned only when the
     * package lookup fails.
     */
    public static String getVersionCode() {
        String versionCode = "0";

        try {
            String pkName = _context.getPackageName();
            PackageInfo pinfo = _context.getPackageManager().getPackageInfo(pkName, 0);
            versionCode = pinfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            // none
        }

        return versionCode;
    }

    /**
     * Does nothing when no indicator is showing. Setting the field to null lets the next show
     * start fresh.
     */
    public static void hideActivityIndicator() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }

            }

        });
    }

    /**
     * Also removes the decor view background, then hides the navigation and status bars. API 12 to
     * 18 use the plain hide flags, which the system clears on the next touch. KitKat and later add
     * IMMERSIVE_STICKY, so the bars reappear only briefly after a swipe.
     */
    public static void hideSplashScreen() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null) {
                    mSplashDialog.dismiss();
                    mSplashDialog = null;
                }
                _context.getWindow().getDecorView().setBackground(null);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                    View v = _context.getWindow().getDecorView();
                    v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    View decorView = _context.getWindow().getDecorView();
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }

        });
    }

    /**
     * The result reports only that the file checks passed and that no exception was thrown while
     * starting the install. On API 24 and later the install screen may open later, after the
     * permission response, and a denial still returns true.
     */
    public static boolean installApk(String apkPathUri) {
        boolean isInstallOk = true;
        final File apkFile = new File(apkPathUri);
        if (!apkFile.exists()) {
            isInstallOk = false;
            Log.e(TAG, apkPathUri + " apkFile not exist.");
        } else if (!apkFile.isFile()) {
            isInstallOk = false;
            Log.e(TAG, apkPathUri + " apkFile not file.");
        } else if (!apkFile.canRead()) {
            isInstallOk = false;
            Log.e(TAG, apkPathUri + " apkFile cannot read.");
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //7.0以上通过 FileProvider 安装，并需要安装权限
                    IPermissionResp respC = new IPermissionResp() {
                        @Override
                        public void onPermissionsGranted() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            //provider authorities
                            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", apkFile);
                            //Granting Temporary Permissions to a URI
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            getContext().startActivity(intent);
                        }

                        @Override
                        public void onPermissionsDenied(String[] permissions) {
                            Context context = getContext();
                            String warning = context.getString(R.string.install_permission_warning);
                            Toast.makeText(context, warning, Toast.LENGTH_LONG).show();
                            PermissionRequest.startInstallPermissionSettingActivity();
                        }
                    };

                    // On API 26 and later, an already granted install permission skips the
                    // request. Otherwise, including on API 24 and 25, PermissionRequest asks for
                    // it with respC as the callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            && getContext().getPackageManager().canRequestPackageInstalls()) {
                        Log.d(TAG, "installApk: canRequestPackageInstalls");
                        respC.onPermissionsGranted();
                    } else {
                        String[] permissions = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
                        PermissionRequest.requestPermission(permissions, respC);
                    }

                } else {
                    // Below API 24, chmod sets mode 777 on the APK so the installer process can
                    // read it through the file URI. A failure here is only logged, and the intent
                    // is still sent.
                    String[] pmCmd = {"chmod", "777", apkFile.getAbsolutePath()};
                    try {
                        Runtime.getRuntime().exec(pmCmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String type = "application/vnd.android.package-archive";
                    intent.setDataAndType(Uri.fromFile(apkFile), type);
                    getContext().startActivity(intent);
                }
            } catch (Exception e) {
                isInstallOk = false;
                e.printStackTrace();
            }
        }

        return isInstallOk;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the installed application info, which reflects the manifest's
     * debuggable setting rather than any BuildConfig value.
     */
    public static boolean isDebugVersion(Context context) {
        boolean isdebug = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            isdebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isdebug;
    }

    /**
     * Looks for the process whose name equals the package name and returns true only when its
     * importance is exactly IMPORTANCE_BACKGROUND. Other non-foreground levels count as
     * foreground, and a missing entry gives false.
     */
    public static boolean isBackgroud() {

        ActivityManager am = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningTaskInfo : tasks) {
            if (runningTaskInfo.processName.equals(_context.getPackageName())) {
                int thisImportance = runningTaskInfo.importance;
                if (thisImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", runningTaskInfo.processName);
                    return true;
                } else {
                    Log.i("前台", runningTaskInfo.processName);
                    return false;
                }

            }
        }
        return false;
    }

    /**
     * Hands every result to all three helpers in turn, whichever of them started the request.
     */
    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        TimerPickerControl.onActivityResult(requestCode, resultCode, data);
        ShowImagePicker.onActivityResult(requestCode, resultCode, data);
        LocationHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overwrites schemeUrl only when the intent carries data, so an intent without data keeps any
     * unread URL.
     */
    public static void onNewIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            schemeUrl = uri.toString();
            Log.d(TAG, "onNewIntent schemeUrl: " + schemeUrl);
        }
    }

    public static void onPause() {
        LocationHelper.onPause();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onResume() {
        LocationHelper.onResume();
    }

    /**
     * No NEW_TASK flag is needed because _context is an Activity. A URL that no app can open makes
     * startActivity throw ActivityNotFoundException, which reaches the caller.
     */
    public static void openURL(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        _context.startActivity(intent);


    }

    public static void pickImage(String cbParam) {
        ShowImagePicker.pickImage(cbParam);
    }

    public static void registerForRemoteNotification(String jsCallback) {
        SDKHelper.registerForRemoteNotification(jsCallback);
    }

    /**
     * 将图片文件保存到相册
     */
    public static void savePictureToSysImages(String msg) {
        // Replies "-1" through the callback when the image cannot be decoded or when writing or
        // inserting fails, and "0" otherwise.
        JSONObject json;
        String cbKey = "";
        String callback = "";
        String picUrl = "";
        String fileName = "";
        try {
            json = new JSONObject(msg);
            cbKey = json.getString("cbkey");
            callback = json.getString("callback");
            picUrl = json.getString("picUrl");
            fileName = json.getString("fileName");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a fileName, the name is the literal RENVONIA_ prefix followed by the local date
        // and time to the second, so two saves in the same second share a name.
        if (fileName == null || fileName.isEmpty()){
            Date time = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'RENVONIA'_yyyyMMdd_HHmmss");
            fileName = simpleDateFormat.format(time);
        }

        File file = new File(picUrl);
        Bitmap bitmap = null;
        try {
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, halving decode memory, but it drops
                // any alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(picUrl,options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One check covers a missing file, undecodable data and a decode exception, since each
        // leaves bitmap null.
        if (bitmap == null) {
            Utils.runJsCodeWithCallback(callback, cbKey, "-1");
            return;
        }

        Utils.checkFileDir("/renvonia/");
        // The copy is written under /renvonia/ on external storage with a .jpg name, after
        // Utils.checkFileDir has been called for that directory.
        File file1 = new File(Environment.getExternalStorageDirectory()+"/renvonia/",fileName+".jpg");
        String result = "0";
        try (FileOutputStream fos = new FileOutputStream(file1)) {
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
            fos.flush();
        }catch (IOException e){
            e.printStackTrace();
            result = "-1";
        }
        try {
            // Copies the saved file into the media store with fileName as its title. This runs
            // even when the write above failed, and a null return or a missing file sets "-1".
            if (MediaStore.Images.Media.insertImage(_context.getContentResolver(),file1.getAbsolutePath(),fileName,null) == null) {
                result = "-1";
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
            result = "-1";
        }
        // The scan broadcast is sent whatever the result was.
        _context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file1)));

        Utils.runJsCodeWithCallback(callback, cbKey, result);
    }

    public static void sendBroadcast(String msg) {
        String action = "";
        String pkgname = "";
        try {
            JSONObject json = new JSONObject(msg);
            // optString returns the default for missing keys, so only invalid JSON or an empty
            // action stops the broadcast.
            action = json.optString("action", "");
            pkgname = json.optString("pkgname", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (action.isEmpty()) {
            return;
        }
        Intent intent = new Intent(action);
        // The extra always carries this app's own package name, whatever the message contains.
        intent.putExtra("pkg_name", Helper.getContext().getApplicationInfo().packageName);

        // A non-empty pkgname restricts delivery to that package; otherwise any receiver
        // registered for the action may get it.
        if (!pkgname.isEmpty()) {
            intent.setPackage(pkgname);
        }
        Helper.getContext().sendBroadcast(intent);
    }


    /**
     * Must be the first call. It stores the activity, hands it to the kit helpers and captures a
     * launch URI from the intent that started the activity.
     */
    public static void setContext(final Activity act) {
        _context = act;
        OpenUDID_manager.sync(act);
        GetUUID.setContext(act);
        LocationHelper.setContext(act);
        PermissionRequest.setContext(act);
        ShowImagePicker.setContext(act);
        Uri uri = act.getIntent().getData();
        if (uri != null) {
            schemeUrl = uri.toString();
            Log.d(TAG, "onCreate schemeUrl: " + schemeUrl);
        }

        // Only debuggable builds enable WebView remote debugging, and only on API 19 and later,
        // where that method exists.
        if (isDebugVersion(act)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);

            }
        }

    }

    public static void showActivityIndicator(final String text) {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This Runnable already runs on the UI thread, so runOnUiThread inside
                // hideActivityIndicator executes immediately. The old dialog is therefore
                // cancelled before the new one is assigned.
                hideActivityIndicator();

                progressDialog = new ProgressDialog(_context);
                progressDialog.setMessage(text);
                progressDialog.setIndeterminate(true);
                // Because it cannot be cancelled, only hideActivityIndicator or another show
                // removes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        });
    }

    public static void showDatePickView(String param) {
        TimerPickerControl.showDataPickerView(param, _context);
    }

    /**
     * Runs on the caller's thread, unlike hideSplashScreen, which posts to the UI thread. A second
     * call while a splash is showing is ignored.
     */
    public static void showSplashScreen() {
        Log.d("Helper", "showSplashScreen: ");
        if (mSplashDialog != null) {
            return;
        }

        mSplashDialog = new Dialog(_context, R.style.SplashScreen);
        mSplashDialog.setContentView(R.layout.splashscreen);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }

    public static void showStoreReview() {
        Uri uriMarket = Uri.parse("market://details?id=" + _context.getPackageName());

        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(gotoMarket);

    }

}
