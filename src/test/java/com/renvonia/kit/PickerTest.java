/*
 * Exercises both pickers through AppActivity: the date picker through Helper.showDatePickView, by
 * answering or cancelling its dialog, and the image picker through Helper.pickImage with a
 * registered content stream. The child's result is handed back to the launching activity, and each
 * callback is read from the list of scripts the bridge records.
 */
package com.renvonia.kit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;

import com.renvonia.casino.AppActivity;
import com.renvonia.nativelib.Helper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * The callback template has two %s slots, filled with the key and the value; key "k" and value
     * v give cb('k','v').
     */
    static final String CB = "{\"cbkey\":\"k\",\"callback\":\"cb('%s','%s')\"}";
    AppActivity activity;
    List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
    Intent started;
    DatePickerActivity picker;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The script list is static, so it is cleared before each test to keep results from
        // leaking between tests.
        scripts.clear();
    }

    /** Opens the picker as the game does and returns its dialog. */
    private AlertDialog openDatePicker() {
        Helper.showDatePickView(CB);
        // The started intent is kept so that the result can later be delivered against it, and the
        // real DatePickerActivity is then built from that same intent.
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DatePickerActivity.class.getName(), started.getComponent().getClassName());
        picker = Robolectric.buildActivity(DatePickerActivity.class, started).setup().get();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void datePickerCallsBackWithTheChosenMidnight() {
        AlertDialog dialog = openDatePicker();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2024, 1, 29);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity result = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The expected value is local midnight of that day in whole seconds: milliseconds from
        // GregorianCalendar divided by 1000.
        long midnight = new GregorianCalendar(2024, 1, 29).getTimeInMillis() / 1000;
        // Handing the child's result to AppActivity routes it through onActivityResult to the
        // callback.
        shadowOf(activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
        assertEquals("cb('k','" + midnight + "')", scripts.get(0));
    }

    @Test
    public void cancelledDatePickerCallsNothingBack() {
        // Cancelling the dialog finishes the picker with RESULT_CANCELED, and no script follows.
        openDatePicker().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(scripts.isEmpty());
    }

    @Test
    public void pickedImageIsCopiedAndItsPathCalledBack() throws Exception {
        Helper.pickImage(CB);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A few arbitrary bytes; the copy is compared with them byte for byte.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 42};
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        String script = scripts.get(0);
        // Cuts the path out of the script by removing the "cb('k','" prefix and the trailing "')".
        File copy = new File(script.substring("cb('k','".length(), script.length() - 2));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertArrayEquals(image, Files.readAllBytes(copy.toPath()));

        // A second pick that is cancelled must add nothing, so the script count stays at 1.
        Helper.pickImage(CB);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, scripts.size());
    }
}
