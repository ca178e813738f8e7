/*
 * Starts AppActivity under Robolectric and checks that Helper holds the activity. It then checks
 * that SDKHelper.isSupport answers true for four sdk/method queries, which means the SDK classes
 * were found and registered. The first log entry under one SDK's tag must be its init message.
 */
package com.renvonia.casino;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvonia.nativelib.Helper;
import com.renvonia.sdk.SDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startFindsAndInitsTheSdks() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, Helper.getContext());
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"SystemSdk\",\"method\":\"share\"}"));
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"WhatsappSdk\",\"method\":\"share\"}"));
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"AppsFlyerSdk\",\"method\":\"trackEvent\"}"));
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"UMengSdk\",\"method\":\"onPageStart\"}"));
        assertEquals("init", ShadowLog.getLogsForTag("UMGameAgent").get(0).msg);

        // installed as split packages: the SDKs are still found in the base package
        activity.getApplicationInfo().splitSourceDirs = new String[] {"/data/app/com.htwk.rummy/split_config.arm64_v8a.apk"};
        // A second activity is built after a split APK is listed in the first one's
        // ApplicationInfo, so discovery runs again with splitSourceDirs set.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(SDKHelper.isSupport("{\"sdk\":\"SystemSdk\",\"method\":\"share\"}"));
    }
}
