/*
 * Records timestamps for runner numbers at one race and timing point, and formats and parses those
 * timestamps. onCreate reads the race and location from the launching intent, titles the toolbar,
 * and syncs the results fragment whenever the number field loses focus. onClickGoButton stamps the
 * current time on the entered number in the timing table through the content resolver, updating an
 * existing row or inserting a new one, then has the fragment select that number. fLastNumber links
 * these steps: it becomes the sort order for timings entered with no number. The static helpers
 * write times as "yyyy-MM-dd HH:mm:ss" plus one digit of tenths, and parse that form back.
 */
package com.talvitor.TalviTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimingActivity extends AppCompatActivity {
    private static final String TAG = "TimingFragment";
    private Vibrator fVibrator;
    public String fRace;
    public int fRaceId;
    public String fLocation;
    public int fLocationId;
    /**
     * Last number typed or timed. Negative placeholder timings copy it into number_order so they
     * sort next to that number. It is set when the number field loses focus and after each Go.
     */
    private int fLastNumber;


    /* Android Functions
       These are called by the Android system
     */

    public TimingActivity() {
        fRace = "";
        fRaceId = 0;
        fLocation = "";
        fLocationId = 0;
        fLastNumber = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        fVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Missing RaceId or LocationId extras default to 0, and missing Race or Location strings
        // leave the fields null.
        final Intent intent = getIntent();
        fRace = intent.getStringExtra("Race");
        fLocation = intent.getStringExtra("Location");
        fRaceId = intent.getIntExtra("RaceId", 0);
        fLocationId = intent.getIntExtra("LocationId", 0);
        String number = intent.getStringExtra("SelectedNumber");
        // When the intent carries a number, the fragment selects it and scrolls to it on open.
        if (number != null && !number.isEmpty()) {
            TimingFragment results_fragment = (TimingFragment) getFragmentManager().findFragmentById(R.id.results_list);
            results_fragment.setCurrentNumber(number);
            results_fragment.scrollToPositionByNumber();
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle(fRace);
        toolbar.setSubtitle(fLocation);
        setSupportActionBar(toolbar);

        EditText editText = findViewById(R.id.numberEditText);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On leaving the number field, non-numeric text keeps the previous fLastNumber,
                // but the raw text is still passed to the fragment.
                if (!hasFocus) {
                    EditText textNumber = findViewById(R.id.numberEditText);
                    String number = textNumber.getText().toString();
                    TimingFragment results_fragment = (TimingFragment) getFragmentManager().findFragmentById(R.id.results_list);
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                    }
                    try {
                        fLastNumber = Integer.parseInt(number);
                    } catch (NumberFormatException ne) {
                        //do nothing...
                    }
                    results_fragment.setCurrentNumber(number);
                    results_fragment.scrollToPositionByNumber();
                }
            }
        });
    }


    /* User Functions
       These are called when the user interacts with the view, for example
       clicking on a button.
     */

    /**
     * Hides the soft keyboard
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getApplicationWindowToken(), 0);
    }

    public void onClickSaveTimesButton(final View view) {
        new AlertDialog.Builder(this)
                .setTitle("Finish Division?")
                .setMessage("This will take you back to the race overview. The timings are saved, but you still need to upload them. Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(getBaseContext(), OverviewActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public void onClickGoButton(final View view) {
        // Vibrates for 200 ms to confirm the tap.
        fVibrator.vibrate(200);
        DbHelper dbHelper = new DbHelper(view.getContext());
        final EditText numberText = findViewById(R.id.numberEditText);
        final String numberString = numberText.getText().toString();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        int finalNumber;
        int finalOrder;
        if (numberString != null && !numberString.trim().isEmpty()) {
            // Text that is not a whole number makes Integer.valueOf throw NumberFormatException,
            // which is not caught here.
            finalNumber = Integer.valueOf(numberString);
        } else {
            // No number entered: use a negative placeholder number below the lowest entry
            Cursor c;
            // Reads the entry table, not timing, so the placeholder is one below the lowest
            // entered number, but only when that result is below zero. For example, MIN = -3 gives
            // -4, while MIN = 5 gives 4, which is not negative, so the value stays -1.
            c = database.rawQuery("SELECT MIN(number) from entry WHERE race_id  = " + fRaceId, null);
            finalNumber = -1;
            if (c.moveToFirst() || c.getCount() != 0) {
                int current_min = c.getInt(0) - 1;
                if (current_min < 0) {
                    finalNumber = current_min;
                }
            }
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, "Added as number " + finalNumber, Toast.LENGTH_SHORT);
            int xOffset = 0;
            int yOffset = 10;
            toast.setGravity(Gravity.TOP, xOffset, yOffset);
            toast.show();
            c.close();
        }
        // Placeholder numbers keep the order of the last real number
        if (finalNumber < 0) {
            // For example, after runner 17 a placeholder such as -2 gets number_order 17, so it
            // lists beside 17.
            finalOrder = fLastNumber;
        } else {
            finalOrder = finalNumber;
        }
        final EditText notesText = findViewById(R.id.notesEditText);
        final String notesString = notesText.getText().toString();
        // Get the results of the query returning only the _id column
        Cursor c = database.rawQuery("SELECT _id from timing where location_id = " + fLocationId + " AND race_id  = " + fRaceId + " AND number  = ?", new String[]{Integer.toString(finalNumber)});
        if (c.moveToFirst() || c.getCount() != 0) {
            // Re-timing an existing number overwrites its time and resets uploaded to 0. It
            // replaces notes only when new notes were typed; otherwise the old notes stay.
            ContentValues vals = new ContentValues();
            vals.clear();
            vals.put("time", getCurrentDateTimeString());
            if (notesString != null && !notesString.isEmpty()) {
                vals.put("notes", notesString);
            }
            vals.put("uploaded", 0);
            getContentResolver().update(TimingsDBContract.CONTENT_URI, vals, "number = ? AND location_id = ? AND race_id  = ? ",
                    new String[]{Integer.toString(finalNumber), Integer.toString(fLocationId), Integer.toString(fRaceId)});
        } else {
            // A new row holds the race, location, number, time and sort order. Notes are added
            // only when typed.
            ContentValues vals = new ContentValues();
            vals.clear();
            vals.put("race_id", fRaceId);
            vals.put("location_id", fLocationId);
            vals.put("number", finalNumber);
            vals.put("time", getCurrentDateTimeString());
            vals.put("number_order", finalOrder);
            if (notesString != null && !notesString.isEmpty()) {
                vals.put("notes", notesString);
            }
            getContentResolver().insert(TimingsDBContract.CONTENT_URI, vals);
        }
        c.close();
        // The database handle served only the lookups; all writes went through the content
        // resolver.
        database.close();
        TimingFragment results_fragment = (TimingFragment) getFragmentManager().findFragmentById(R.id.results_list);
        // Stores the order, not the number, so a chain of placeholders keeps the last real
        // number's order.
        fLastNumber = finalOrder;
        results_fragment.setCurrentNumber(Integer.toString(finalNumber));
        results_fragment.setPopulated(Integer.toString(finalNumber));
        // Clears both fields and hides the keyboard, ready for the next runner.
        numberText.setText("");
        notesText.setText("");
        hideSoftKeyboard(this, view);
    }


    /* Helper Functions
       Non-Android functions
     */

    public static String CalToString(GregorianCalendar date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Rounds milliseconds to tenths. Rounding up to 10 carries into the next second, so
        // 12:00:05.960 becomes "12:00:06.0". The carry changes the calendar the caller passed in.
        int msec = date.get(Calendar.MILLISECOND);
        int tenths = ConvertMillisecondsToTenths(msec);
        if (tenths == 10) {
            date.add(Calendar.SECOND, 1);
            tenths = 0;
        }

        return dateFormat.format(date.getTime()) + "." + tenths;
    }

    public static String DateToString(Date date) {
        GregorianCalendar cal = new GregorianCalendar(Locale.US);
        cal.setTime(date);
        return CalToString(cal);
    }

    public static Date StringToDate(String dateStr) {
        GregorianCalendar cal = StringToCal(dateStr);
        return cal.getTime();
    }

    public static GregorianCalendar StringToCal(String dateStr) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Splits on a literal dot: "2021-01-01 12:00:05.3" gives tenths 3. A string with no dot,
        // or with more than one, is parsed whole with tenths 0.
        String[] splitStr = dateStr.split("\\.");
        int tenths = 0;
        if (splitStr.length == 2) {
            try {
                dateStr = splitStr[0];
                // If the tenths part is not numeric, dateStr has already been cut to the date
                // part, so parsing continues with tenths 0.
                tenths = Integer.parseInt(splitStr[1]);
            } catch (NumberFormatException n) {
                n.printStackTrace();
            }
        }
        Date date = null;
        try {
            date = f.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // StringToDate calls getTime on this result, so an unparsable string raises
            // NullPointerException there.
            return null;
        }

        GregorianCalendar cal = new GregorianCalendar(Locale.US);
        cal.setTime(date);
        // Adds tenths back as 100 ms steps, so a parsed ".3" becomes 300 ms.
        cal.add(Calendar.MILLISECOND, tenths * 100);
        return cal;
    }

    /**
     * Gets the device's current date and time
     */
    public static String getCurrentDateTimeString() {
        return DateToString(new Date());
    }

    public static int ConvertMillisecondsToTenths(int milliseconds) {
        // f is a long, so f / 100 is already integer division and floor changes nothing. Adding 50
        // rounds half away from zero: 149 gives 1, 150 gives 2, -250 gives -3, and 950–999 gives
        // 10.
        long f = Math.abs(milliseconds) + 50;
        int tenths = (int) Math.floor(f / 100);
        if (milliseconds < 0)
            return tenths * -1;
        return tenths;
    }
}
