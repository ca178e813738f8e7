/*
 * Checks Helper's static bridge methods against a Robolectric AppActivity. The areas covered are
 * app and device info, network type codes, stable identifiers, the clipboard, file copies and
 * picture saving, the launch URL, outgoing intents and orientation, storage permission callbacks,
 * the progress and splash dialogs, and the APK install flow. Each test starts with a new activity
 * and an empty script list, and callbacks are read back with lastScript.
 */
package com.renvonia.nativelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;

import com.renvonia.casino.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * The callback template has two %s slots for key and value, so a value v produces cb('k','v').
     */
    static final String CB = "{\"cbkey\":\"k\",\"callback\":\"cb('%s','%s')\"}";
    ActivityController<AppActivity> controller;
    AppActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
    }

    /**
     * Returns the most recent script; it throws when none has been recorded.
     */
    static String lastScript() {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        return scripts.get(scripts.size() - 1);
    }

    @Test
    public void appAndDeviceInfo() throws Exception {
        // The expected strings and numbers are this build's configured values. Note that
        // getChannelId returns a number, while getVersionCode and getFuncVersion return strings.
        assertEquals("Rummy", Helper.getAppName());
        assertEquals("1.0.10", Helper.getAppVersion());
        assertEquals("15", Helper.getVersionCode());
        assertEquals(3025, Helper.getChannelId());
        assertEquals("13", Helper.getFuncVersion());
        assertEquals(Build.MODEL, Helper.getDevName());
        // Two calls give the same device id, so the value is stable within a run.
        assertEquals(Helper.getDeviceId(), Helper.getDeviceId());
        assertEquals(Build.MODEL, new JSONObject(Helper.getDeviceInfo()).getString("MODEL"));
        assertEquals(Build.VERSION.SDK_INT, Helper.getSystemVersion());
        assertFalse(Helper.isDebugVersion(activity));
        // After setup the activity is resumed, so Helper does not report the app as in the
        // background.
        assertFalse(Helper.isBackgroud());
    }

    @Test
    public void networkInfoFollowsTheConnections() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobileOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // With mobile data as the active connection, the result is 2.
        assertEquals(2, Helper.getNetworkInfo());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileOff);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // With Wi-Fi active and mobile disconnected, the result is 1.
        assertEquals(1, Helper.getNetworkInfo());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // Wi-Fi only
        // Removing the mobile entry entirely still gives 1, so Wi-Fi alone is enough.
        assertEquals(1, Helper.getNetworkInfo());

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the result is 0.
        assertEquals(0, Helper.getNetworkInfo());
    }

    @Test
    public void identifiersStayTheSame() {
        String openUDID = Helper.getOpenUDID();
        String openUDIDEx = Helper.getOpenUDIDEx();
        String uuid = Helper.getUUID();
        // getOpenUDID is stored in the "Helper" preferences under "OpenUDID".
        assertEquals(openUDID, activity.getSharedPreferences("Helper", 0).getString("OpenUDID", null));
        // getOpenUDIDEx is lowercase hex and getUUID has the standard 8-4-4-4-12 form; both
        // formats match the kit classes that make such ids.
        assertTrue(openUDIDEx.matches("[0-9a-f]+"));
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));

        // A second activity must read back the same three values rather than make new ones.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(openUDID, Helper.getOpenUDID());
        assertEquals(openUDIDEx, Helper.getOpenUDIDEx());
        assertEquals(uuid, Helper.getUUID());
    }

    @Test
    public void clipboardRoundTrip() {
        Helper.copyToPasteboard("room 42");
        Helper.getDataFromPasteboard(CB);
        assertEquals("cb('k','room 42')", lastScript());

        // Tracing the escaping: the input C:\rooms, a newline, then "42" in quotes comes back as
        // C:\\rooms\"42\". The backslash is doubled, each quote gets a backslash and the newline
        // is dropped.
        Helper.copyToPasteboard("C:\\rooms\n\"42\"");
        Helper.getDataFromPasteboard(CB);
        assertEquals("cb('k','C:\\\\rooms\\\"42\\\"')", lastScript());
    }

    @Test
    public void files() throws Exception {
        File source = new File(activity.getFilesDir(), "ranking.json");
        Files.write(source.toPath(), "{\"top\":1}".getBytes());
        String dir = activity.getCacheDir() + "/";
        // The destination directory is passed with a trailing slash and the file name separately;
        // the copy must match the source byte for byte.
        assertTrue(Helper.copyFile(source.getPath(), dir, "copy.json"));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(dir, "copy.json").toPath()));
        // A missing source returns false.
        assertFalse(Helper.copyFile(dir + "missing.json", dir, "none.json"));

        // Without the read-storage permission the path is empty; once it is granted, the real
        // external storage path comes back.
        assertEquals("", Helper.getExternalStorageDirectory());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), Helper.getExternalStorageDirectory());

        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 4x4 PNG written to disk serves as the picture source.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is saved under external storage as renvonia/<fileName>.jpg, and the callback
        // value "0" signals success.
        Helper.savePictureToSysImages(new JSONObject(CB).put("picUrl", picture.getPath()).put("fileName", "win").toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "renvonia/win.jpg").length() > 0);
        assertEquals("cb('k','0')", lastScript());

        Helper.savePictureToSysImages(new JSONObject(CB).put("picUrl", picture.getPath() + ".gone").put("fileName", "lost").toString());
        // A missing source gives the callback value "-1".
        assertEquals("cb('k','-1')", lastScript());

        // Without a fileName, no file named just ".jpg" is written.
        Helper.savePictureToSysImages(new JSONObject(CB).put("picUrl", picture.getPath()).toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "renvonia/.jpg").exists());
    }

    @Test
    public void launchUrlIsReadOnce() {
        // The launch intent's data URI is returned once and then the empty string, so repeated
        // reads cannot replay it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("rummy://room/7"));
        ActivityController<AppActivity> launched = Robolectric.buildActivity(AppActivity.class, view).setup();
        assertEquals("rummy://room/7", Helper.getLaunchConfig());
        assertEquals("", Helper.getLaunchConfig());

        // A new intent replaces the stored URI, which again can be read only once.
        launched.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rummy://room/8")));
        assertEquals("rummy://room/8", Helper.getLaunchConfig());
        assertEquals("", Helper.getLaunchConfig());
    }

    @Test
    public void intentsOut() {
        ShadowActivity shadow = shadowOf(activity);
        // openURL starts a VIEW intent carrying the given URI, and showStoreReview opens the store
        // page for this package.
        Helper.openURL("https://example.com/help");
        assertEquals(Uri.parse("https://example.com/help"), shadow.getNextStartedActivity().getData());
        Helper.showStoreReview();
        assertEquals(Uri.parse("market://details?id=com.htwk.rummy"), shadow.getNextStartedActivity().getData());

        // The second call has no action, so only the first broadcast is sent. That broadcast is
        // addressed to the "pkgname" package and carries this app's package in the "pkg_name"
        // extra.
        Helper.sendBroadcast("{\"action\":\"com.example.PING\",\"pkgname\":\"com.example.other\"}");
        Helper.sendBroadcast("{\"pkgname\":\"com.example.other\"}");
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.example.PING", sent.get(0).getAction());
        assertEquals("com.htwk.rummy", sent.get(0).getStringExtra("pkg_name"));
        assertEquals("com.example.other", sent.get(0).getPackage());

        // true requests sensor landscape and false requests sensor portrait.
        Helper.changeOientationH(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Helper.changeOientationH(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void necessaryPermissionAnswersReachTheRequest() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The argument is an empty string, and the call asks for the read and write storage pair.
        // The log lines come from PermissionRequest.requestNecessaryPermission's callback.
        Helper.checkNecessaryPermission("");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("necessary permissions granted", ShadowLog.getLogsForTag("PermissionRequest").get(0).msg);

        // A new activity makes a new request, so the mixed answer is matched to a waiting
        // callback. Only WRITE, whose grant entry is DENIED, appears in the denied list.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Helper.checkNecessaryPermission("");
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, storage,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("necessary permissions denied: [android.permission.WRITE_EXTERNAL_STORAGE]",
                ShadowLog.getLogsForTag("PermissionRequest").get(1).msg);
    }

    @Test
    public void activityIndicator() {
        Helper.showActivityIndicator("Loading");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getMessage().toString());
        // Hiding dismisses the same dialog that showActivityIndicator showed.
        Helper.hideActivityIndicator();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splashScreenShowsOnce() {
        int shown = ShadowDialog.getShownDialogs().size();
        // The second call shows nothing, so the shown-dialog count rises by exactly one.
        Helper.showSplashScreen();
        Helper.showSplashScreen();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog splash = ShadowDialog.getLatestDialog();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The expected colour is checked on the background of the first child of the splash
        // dialog's content view.
        assertEquals(0xFF1B5E20, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        Helper.hideSplashScreen();
        assertFalse(splash.isShowing());
    }

    @Test
    public void installApk() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        ShadowActivity shadow = shadowOf(activity);
        // A missing APK returns false and starts nothing.
        assertFalse(Helper.installApk(activity.getFilesDir() + "/missing.apk"));
        assertNull(shadow.getNextStartedActivity());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // When installs from this app are allowed, the install intent gets a file-provider content
        // URI for the file under the files dir and the APK MIME type.
        assertTrue(Helper.installApk(apk.getPath()));
        Intent install = shadow.getNextStartedActivity();
        assertEquals("content://com.htwk.rummy.fileprovider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // When installs are not allowed, the call still returns true and asks for a permission. A
        // denial then shows install_permission_warning and opens this package's unknown-sources
        // settings, the screen PermissionRequest.startInstallPermissionSettingActivity opens.
        assertTrue(Helper.installApk(apk.getPath()));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(com.htwk.rummy.R.string.install_permission_warning), ShadowToast.getTextOfLatestToast());
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.htwk.rummy", settings.getDataString());
    }
}
