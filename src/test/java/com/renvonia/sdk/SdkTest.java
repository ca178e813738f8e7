/*
 * Drives the app's SDK bridge end to end under Robolectric: each test builds a JSON request with
 * call (from the CB template), hands it to a SDKHelper or Helper entry point, then checks what
 * came back. Results reach the game as scripts kept in Cocos2dxJavascriptJavaBridge.scripts, which
 * start clears before each test. SDKs that work on their own threads are checked through their log
 * lines with awaitLog, or through UMeng's database. Every test relies on the AppActivity that
 * start builds and resumes: sharing starts activities from it, and UMGameAgent's onResume and
 * onPause follow its lifecycle.
 */
package com.renvonia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.renvonia.casino.AppActivity;
import com.renvonia.nativelib.Helper;
import com.renvonia.sdk.impl.firebase.MessagingService;
import com.renvonia.sdk.utils.Utils;
import com.umeng.analytics.vshelper.PageNameMonitor;
import com.umeng.commonsdk.service.UMGlobalContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /**
     * Every request carries callback key k and a template whose two %s take the key and the
     * result, so a share that succeeds comes back as the script cb('k','{"shareResult":0}').
     */
    static final String CB = "{\"cbkey\":\"k\",\"callback\":\"cb('%s','%s')\"}";
    /**
     * Log tag the AppsFlyer library writes under; its lines are only logged because start turns
     * the debug log on.
     */
    static final String APPSFLYER = "AppsFlyer_4.8.13";
    ActivityController<AppActivity> controller;
    AppActivity activity;
    /**
     * Static list shared by all tests and by the app's callbacks, so it is cleared in start;
     * callbacks may add to it from other threads.
     */
    List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;

    @Before
    public void start() {
        AppsFlyerLib.getInstance().setDebugLog(true);
        // setup runs create, start, postCreate, resume and visible, so the activity is already
        // resumed when a test begins.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        scripts.clear();
    }

    /** The SDKs log from their own threads: waits for a log line of the tag that holds part. */
    static String awaitLog(String tag, String part) throws InterruptedException {
        // Polls up to 150 times, 100 ms apart, for about 15 seconds in all; the copy keeps a line
        // logged by another thread during the scan from breaking the loop.
        for (int i = 0; i < 150; i++) {
            for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag(tag))) {
                if (item.msg.contains(part)) {
                    return item.msg;
                }
            }
            Thread.sleep(100);
        }
        // fail always throws an AssertionError, so the null below is never returned.
        fail(tag + " never logged " + part);
        return null;
    }

    /**
     * Adds pairs to the CB template as key, value, key, value, and an odd count throws
     * ArrayIndexOutOfBoundsException; call("SystemSdk", "type", "1") gives the template's two keys
     * plus "sdk":"SystemSdk" and "type":"1".
     */
    static String call(String sdk, String... pairs) throws Exception {
        JSONObject json = new JSONObject(CB).put("sdk", sdk);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json.toString();
    }

    @Test
    public void dispatchByName() throws Exception {
        // A known sdk with a method it has gives true; an unknown sdk, a method that sdk lacks, or
        // no method at all each give false.
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"SystemSdk\",\"method\":\"share\"}"));
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"UMengSdk\",\"method\":\"onPageStart\"}"));
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"AppsFlyerSdk\",\"method\":\"trackEvent\"}"));
        assertFalse(SDKHelper.isSupport("{\"sdk\":\"FacebookSdk\",\"method\":\"share\"}"));
        assertFalse(SDKHelper.isSupport("{\"sdk\":\"SystemSdk\",\"method\":\"login\"}"));
        assertFalse(SDKHelper.isSupport("{\"sdk\":\"UMengSdk\"}"));

        SDKHelper.onPageStart(call("UMengSdk", "viewName", "lobby"));
        assertEquals("lobby", PageNameMonitor.getInstance().getCurrenPageName());
        SDKHelper.onPageEnd(call("UMengSdk", "viewName", "lobby"));

        // Counts the tag's earlier lines first, so the three failures are checked by their
        // position after them: each failing call logs one line naming its method, whether the sdk
        // lacks the method, the JSON can't be parsed or the sdk is unknown.
        int logged = ShadowLog.getLogsForTag("SDKHelper").size();
        SDKHelper.login(call("SystemSdk"));
        SDKHelper.pay("not json");
        SDKHelper.share(call("FacebookSdk"));
        List<ShadowLog.LogItem> failures = ShadowLog.getLogsForTag("SDKHelper");
        assertEquals(logged + 3, failures.size());
        assertTrue(failures.get(logged).msg.contains("login"));
        assertTrue(failures.get(logged + 1).msg.contains("pay"));
        assertTrue(failures.get(logged + 2).msg.contains("share"));
    }

    @Test
    public void analytics() throws Exception {
        // eventValues is a nested object, which AppsFlyer receives as a JSON string under
        // eventValue, as the second awaited line shows.
        String levelUp = "{\"sdk\":\"%s\",\"eventName\":\"level_up\",\"eventValues\":{\"level\":3}}";
        SDKHelper.trackEvent(String.format(levelUp, "AppsFlyerSdk"));
        awaitLog(APPSFLYER, "sendTrackingWithEvent: level_up");
        awaitLog(APPSFLYER, "\"eventValue\":\"{\\\"level\\\":3}\"");

        SDKHelper.trackEvent("{\"sdk\":\"UMengSdk\",\"eventName\":\"af_purchase\","
                + "\"eventValues\":{\"af_revenue\":4.99,\"af_content_id\":\"gems_100\"}}");
        // An af_purchase sent to UMeng becomes an exchange: af_revenue 4.99 is the money and
        // af_content_id gems_100 the order id, with an empty item, coin 0.0 and source 90.
        assertEquals("exchange: 4.99,,0.0,90,gems_100", awaitLog("UMGameAgent", "exchange"));

        // Waits until the resume caused by setup has reached UMGameAgent, so the event falls
        // between onResume and onPause; the event is then polled for in UMeng's database for up to
        // about 15 seconds.
        awaitLog("UMGameAgent", "onResume");
        SDKHelper.trackEvent(String.format(levelUp, "UMengSdk"));
        controller.pause();
        awaitLog("UMGameAgent", "onPause");
        for (int i = 0; i < 150 && countUMengEvents("level_up") == 0; i++) {
            Thread.sleep(100);
        }
        // Asserting exactly 1 also catches the event being stored twice.
        assertEquals(1, countUMengEvents("level_up"));
    }

    /** UMeng keeps each event it is given in its database (in the app it first started in) until it sends them. */
    private static int countUMengEvents(String eventName) {
        File ua = UMGlobalContext.getAppContext().getDatabasePath("ua.db");
        // A missing file means nothing has been stored yet; a failing query, as when the __et
        // table is not made yet, also counts as 0.
        if (!ua.exists()) {
            return 0;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ua.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("select count(*) from __et where __e = ?", new String[] {eventName})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (RuntimeException tableNotYetMade) {
            return 0;
        }
    }

    /**
     * Registers each package as an activity handling ACTION_SEND of text/plain, so the package
     * manager offers it as a text share target.
     */
    private void canShareTextTo(String... packages) {
        for (String pkg : packages) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            info.activityInfo.name = pkg + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
    }

    @Test
    public void shareTextToTheChooserOrToWhatsapp() throws Exception {
        // Of the three registered targets, the chooser below offers com.whatsapp as its main
        // intent and com.example.mail as an initial intent, leaving com.facebook.katana out.
        canShareTextTo("com.whatsapp", "com.facebook.katana", "com.example.mail");
        SDKHelper.share(call("SystemSdk", "type", "1", "content", "Join my table"));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser's targets are its EXTRA_INTENT followed by its EXTRA_INITIAL_INTENTS, in
        // that order.
        List<Intent> targets = new ArrayList<>();
        targets.add(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        for (Parcelable extra : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            targets.add((Intent) extra);
        }
        assertEquals(2, targets.size());
        assertEquals("com.whatsapp", targets.get(0).getComponent().getPackageName());
        assertEquals("com.example.mail", targets.get(1).getComponent().getPackageName());
        assertEquals("Join my table", targets.get(1).getStringExtra(Intent.EXTRA_TEXT));
        // RESULT_OK from the chooser is called back as shareResult 0.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("cb('k','{\\\"shareResult\\\":0}')"), scripts);

        // Sent to WhatsappSdk, the same text goes only to com.whatsapp: the chooser holds that one
        // intent and no initial intents.
        SDKHelper.share(call("WhatsappSdk", "type", "1", "content", "Join my table"));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent whatsapp = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsapp.getComponent().getPackageName());
        assertEquals("Join my table", whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        // RESULT_CANCELED gives shareResult -2; the size check shows each share calls back exactly
        // once.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("cb('k','{\\\"shareResult\\\":-2}')", scripts.get(1));
        assertEquals(2, scripts.size());
    }

    @Test
    public void shareImageThroughTheFileProvider() throws Exception {
        File picture = new File(activity.getFilesDir(), "table.png");
        assertTrue(picture.createNewFile());
        // type 2 shares the file named by pic as an image: the send intent carries a content URI
        // from the app's file provider, whose files path mirrors the file's place under
        // getFilesDir.
        SDKHelper.share(call("SystemSdk", "type", "2", "pic", picture.getPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("content://com.htwk.rummy.fileprovider/files/table.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList("cb('k','{\\\"shareResult\\\":0}')"), scripts);

        // before Android 7 the picture is copied first: one that can't be read gives no file to share
        assertNull(Utils.copyImage(new File(activity.getFilesDir(), "gone").getPath(), "shareImage"));
    }

    @Test
    public void pushTokenIsCalledBackAndKept() {
        // Each registration posts its callback to the main looper, and idling the looper runs
        // both; both carry the same 32-hex-digit token, because the token is made once and kept.
        Helper.registerForRemoteNotification(CB);
        Helper.registerForRemoteNotification(CB);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(0).matches("cb\\('k','[0-9a-f]{32}'\\)"));
        assertEquals(scripts.get(0), scripts.get(1));
    }

    @Test
    public void pushService() throws Exception {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // A new token is handed to AppsFlyer as its uninstall token, and AppsFlyer's log line ends
        // with a comma and the token.
        service.onNewToken("tok-123");
        assertTrue(awaitLog(APPSFLYER, "updateServerUninstallToken called with").endsWith(",tok-123"));

        service.onMessageReceived(new RemoteMessage("sender-1", Collections.singletonMap("table", "7"),
                new RemoteMessage.Notification("Your turn")));
        // The tag's first entry is logged before the message arrives, so the sender, the data map
        // and the notification body are entries 1 to 3.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MessagingService");
        assertEquals("From: sender-1", logs.get(1).msg);
        assertEquals("Message data payload: {table=7}", logs.get(2).msg);
        assertEquals("Message Notification Body: Your turn", logs.get(3).msg);
    }
}
