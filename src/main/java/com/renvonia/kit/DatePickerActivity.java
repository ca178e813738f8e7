/*
 * Shows a date-picker dialog over this activity, preset to the current day, and returns the chosen
 * day to the caller as a Unix timestamp in seconds. The confirm listener builds the result extra
 * and finishes the activity. Cancelling the dialog only finishes it, so the caller gets no result
 * data.
 */
package com.renvonia.kit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerActivity extends Activity{
    public static int GET_TIME = 99;
    private String curDate;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View rootView = View.inflate(this, R.layout.date_picker, null);
        final DatePicker datePicker = rootView.findViewById(R.id.date_picker);

        builder.setView(rootView);

        // Presets the picker to today; the null listener means the date is only read when Confirm
        // is pressed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH), null);

        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // DatePicker months are zero-based, so January comes back as 0 and is written as
                // 01; the padding keeps the text matching the yyyy-MM-dd pattern below.
                curDate = String.format(
                    "%d-%02d-%02d",
                    datePicker.getYear(),
                    datePicker.getMonth() + 1,
                    datePicker.getDayOfMonth());

                Log.d("DatePickerActivity", "选择时间：" + curDate);

                String time = "";

                // Parsing in the device's default time zone yields local midnight of the chosen
                // day, so the timestamp depends on that zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = formatter.parse(curDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return;
                }
                // Milliseconds are cut to whole seconds and sent as a string, not a number.
                time = "" + date.getTime() / 1000;


                Intent intent = new Intent();
                intent.putExtra("timestamp", time);
                DatePickerActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        builder.create().show();

    }
}
