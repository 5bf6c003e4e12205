/*
 * Edits one stored timing for a race and location, then returns to TimingActivity. onCreate fills
 * the number, note and time fields from the launching intent and keeps the race and location ids
 * for later queries. Tapping the time opens a picker, and its result is written back as text with
 * tenths of a second. OK writes the fields to the timing table, moving the row when the number
 * changed. Both OK and Cancel relaunch TimingActivity with the race, the location and the current
 * number.
 */
package com.talvitor.TalviTor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvitor.TalviTor.view.MyTimePickerDialog;
import com.talvitor.TalviTor.view.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EditTimingActivity extends Activity {

    private static final String TAG = EditTimingActivity.class.getSimpleName();
    /**
     * fRace and fLocation are only passed on to TimingActivity, while the two ids select rows in
     * the timing table.
     */
    private String fRace = "";
    private int fRaceId = 0;
    private String fLocation = "";
    private int fLocationId = 0;
    /**
     * Number the timing had when the screen opened, read from the "_id" extra. On save it is
     * compared with the edited number to decide whether the old row must be deleted.
     */
    private String mOriginalNumber;

    private EditText mEditNumber;
    private EditText mEditNote;
    private TextView mEditTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_timing);

        Intent intent = getIntent();

        mOriginalNumber = intent.getStringExtra("_id");
        String sNumber = intent.getStringExtra("number");
        String sTime = intent.getStringExtra("time");
        String sNote = intent.getStringExtra("description");
        fRace = intent.getStringExtra("Race");
        fLocation = intent.getStringExtra("Location");
        // Both ids default to 0 when the extras are missing, and 0 is then used as it is in the
        // save queries.
        fRaceId = intent.getIntExtra("RaceId",0);
        fLocationId = intent.getIntExtra("LocationId",0);

        mEditNumber = findViewById(R.id.editNumber);
        mEditNote = findViewById(R.id.editNotes);
        mEditTime = findViewById(R.id.editTime);

        mEditNumber.setText(sNumber);
        mEditNote.setText(sNote);
        mEditTime.setText(sTime);

        mEditTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker(view);
            }
        });
    }

    public void showPicker(View v) {
        // An empty or unparsable time falls back to the current time, because calObj starts as
        // now.
        String realTime = mEditTime.getText().toString().trim();
        GregorianCalendar calObj = new GregorianCalendar(Locale.US);
        GregorianCalendar tmpcal = null;
        int tenths;
        if (!realTime.isEmpty()) {
            tmpcal = TimingActivity.StringToCal(realTime);
            if (tmpcal != null) {
                calObj=tmpcal;
            }
        }
        // A result of 10 is carried as one extra second with 0 tenths, and Calendar.add rolls the
        // minutes and hours over as needed, so 10:15:59 with 10 tenths becomes 10:16:00.0.
        tenths=TimingActivity.ConvertMillisecondsToTenths(calObj.get(Calendar.MILLISECOND));
        if( tenths == 10) {
            calObj.add(Calendar.SECOND, 1);
            tenths = 0;
        }
        // The final copy lets the listener reuse the parsed year, month and day when it rebuilds
        // the text.
        final GregorianCalendar calCopy = calObj;

        MyTimePickerDialog tpd = new MyTimePickerDialog(this,
                new MyTimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute, int second, int tenth) {
                                mEditTime.setText(getDateTime(calCopy,hourOfDay,minute,second,tenth));
                            }
                        }, calObj.get(Calendar.HOUR_OF_DAY),
                calObj.get(Calendar.MINUTE), calObj.get(Calendar.SECOND),
                tenths, true);
        tpd.show();
    }

    /**
     * Keeps the date of calObj and takes the hour, minute and second from the picker. Milliseconds
     * are dropped and the tenth is appended as a single digit, so 14:03:09 with tenth 7 ends in
     * "14:03:09.7".
     */
    private String getDateTime(GregorianCalendar calObj,int intHour,int intMin,int intSec,int intTenths) {
        /**
         * Format a date or time so that it is readable by humans.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US);
        GregorianCalendar calendar = new GregorianCalendar(calObj.get(
                Calendar.YEAR), calObj.get(Calendar.MONTH), calObj.get(
                Calendar.DATE), intHour, intMin, intSec);
        dateFormat.setCalendar(calendar);
        Date date = calendar.getTime();
        return dateFormat.format(date) + "." + intTenths;
    }

    public static Date fromDateTime(String input) {
        // The text ends in one digit of tenths, which the pattern "S" would read as milliseconds
        GregorianCalendar cal = TimingActivity.StringToCal(input);
        // A null from StringToCal, meaning the text could not be read, is returned as a null Date.
        return cal == null ? null : cal.getTime();
    }

    public void onClickCancelButton(View v) {
        startTimingActivity();
    }

    /**
     * Clearing only empties the field; the stored time changes only when OK saves the empty text.
     */
    public void onClearTimeButton(View v) {
        mEditTime.setText("");
    }

    private void startTimingActivity() {
        Intent intent = new Intent(EditTimingActivity.this, TimingActivity.class);
        intent.putExtra("RaceId", fRaceId);
        intent.putExtra("LocationId", fLocationId);
        intent.putExtra("Race", fRace);
        intent.putExtra("Location", fLocation);
        intent.putExtra("SelectedNumber", mEditNumber.getText().toString());    // Pass on the selected number to the Timing Activity
        startActivity(intent);
    }

    public void onClickOKButton(View v) {
        DbHelper dbHelper = new DbHelper(v.getContext());

        int rowcount;

        ContentValues values = new ContentValues();

        values.clear();
        String sNumber = mEditNumber.getText().toString();
        // An empty or blank number saves nothing and leaves the screen open.
        if (sNumber != null && !sNumber.trim().isEmpty()) {
            int number = Integer.parseInt(sNumber);

            values.put("notes", mEditNote.getText().toString());
            values.put("time", mEditTime.getText().toString());
            // Every save resets uploaded to 0, marking the edited row as not yet uploaded.
            values.put("uploaded", 0);
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                // The update runs first. When it does not match exactly one row, the number and
                // both ids are added to the same values and a new row is inserted through the
                // content provider.
                rowcount = database.update("timing", values, "race_id = " + Integer.toString(fRaceId) + " AND location_id = " + Integer.toString(fLocationId) + " AND number = " + sNumber, null);
                if (rowcount != 1) {
                    values.put("number", number);
                    values.put("race_id", Integer.toString(fRaceId));
                    values.put("location_id", Integer.toString(fLocationId));
                    getContentResolver().insert(TimingsDBContract.CONTENT_URI, values);
                }
                // The row for the new number is written before the old one is removed, so a
                // changed number moves the timing instead of losing it, and an unchanged number
                // keeps its row.
                if (!sNumber.equals(mOriginalNumber)) {
                    database.delete("timing", "race_id = ? AND location_id = ? AND number = ?",
                            new String[]{Integer.toString(fRaceId), Integer.toString(fLocationId), mOriginalNumber});
                }
                database.close(); // Closing database connection
            } catch (SQLiteException e) {
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to save the timing. Please try again.", Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            startTimingActivity();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_timing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item opens its screen with a new intent that carries no race or location
        // extras.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (id == R.id.action_stored_results) {
            startActivity(new Intent(this, OverviewActivity.class));
            return true;
        }
        if (id == R.id.action_timing) {
            startActivity(new Intent(this, TimingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
