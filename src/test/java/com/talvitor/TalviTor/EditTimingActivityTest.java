/*
 * Robolectric tests for the screen that edits one stored time, reached the way a user reaches it.
 * setUp seeds entries for numbers 3 and 5 and one uploaded timing for number 3 at race 11,
 * location 102. It then opens the timing list, long-presses its first row and starts the editing
 * activity from the intent that press produced. The tests check that the fields show the stored
 * values and that the time picker both applies and discards changes. They check that OK writes
 * changes back and returns to the list, that cancel and an empty number save nothing, and that the
 * menu and settings links work.
 */
package com.talvitor.TalviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EditTimingActivityTest {

    private SQLiteDatabase db;
    private EditTimingActivity activity;

    @Before
    public void setUp() {
        // AsyncTask background work runs inline, so the data a screen loads is in place once the
        // main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A handle on the app's database, used to seed rows and to read results back. tearDown
        // closes it.
        db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int number : new int[]{3, 5}) {
            ContentValues values = new ContentValues();
            values.put("race_id", 11);
            values.put("number", number);
            values.put("description", "Crew " + number);
            db.insert("entry", null, values);
        }
        ContentValues timing = new ContentValues();
        timing.put("race_id", 11);
        timing.put("location_id", 102);
        timing.put("number", 3);
        timing.put("number_order", 3);
        timing.put("time", "2026-12-14 10:20:30.4");
        timing.put("notes", "photo");
        // Seeded as uploaded, so the tests can see saving reset the flag to 0 while cancel leaves
        // it at 1.
        timing.put("uploaded", 1);
        db.insert("timing", null, timing);

        // a long press on the row of number 3 at Finish
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimingActivity.class)
                .putExtra("Race", "Winter Head").putExtra("RaceId", 11)
                .putExtra("Location", "Finish").putExtra("LocationId", 102);
        TimingActivity timing3 = Robolectric.buildActivity(TimingActivity.class, intent).setup().get();
        // This delivers the list's loaded rows before the list is read.
        idle();
        ListView list = timing3.findViewById(android.R.id.list);
        // Position 0 is number 3's row, since that is the only timing at location 102. The row
        // view is passed as null.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The editing screen is opened with the intent that the long press started.
        activity = Robolectric.buildActivity(EditTimingActivity.class, shadowOf(timing3).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Drains the main looper so that click handlers and task results have run before the test
     * asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the activity the click started, or null when it started none. The cancel test relies
     * on the null.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Gives "time|notes|uploaded" for the number at race 11, location 102, such as "2026-12-14
     * 10:20:30.4|photo|1" as seeded. It gives null when there is no row.
     */
    private String timing(int number) {
        try (Cursor cursor = db.rawQuery("SELECT time, notes, uploaded FROM timing WHERE race_id = 11 AND location_id = 102 AND number = ?",
                new String[]{Integer.toString(number)})) {
            return cursor.moveToFirst() ? cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getInt(2) : null;
        }
    }

    @Test
    public void showsTheTimingAndSetsATimeWithThePicker() {
        assertEquals("3", view(R.id.editNumber).getText().toString());
        assertEquals("photo", view(R.id.editNotes).getText().toString());
        assertEquals("2026-12-14 10:20:30.4", view(R.id.editTime).getText().toString());

        view(R.id.editTime).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker hour = picker.findViewById(R.id.hour);
        NumberPicker seconds = picker.findViewById(R.id.seconds);
        NumberPicker tenths = picker.findViewById(R.id.tenthSeconds);
        // The picker is seeded from the field: 10:20:30.4 gives hour 10, minute 20, second 30 and
        // tenth 4.
        assertEquals(10, hour.getValue());
        assertEquals(20, ((NumberPicker) picker.findViewById(R.id.minute)).getValue());
        assertEquals(30, seconds.getValue());
        assertEquals(4, tenths.getValue());
        assertEquals(23, hour.getMaxValue());
        assertEquals(9, tenths.getMaxValue());

        // Moving seconds from 30 to 31 and tenths from 4 to 9 yields "2026-12-14 10:20:31.9", and
        // the date part is kept.
        seconds.setValue(31);
        tenths.setValue(9);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026-12-14 10:20:31.9", view(R.id.editTime).getText().toString());

        view(R.id.editTime).performClick();
        picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.hour)).setValue(11);
        // The negative button drops the hour 11, so the field keeps the last set time.
        picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2026-12-14 10:20:31.9", view(R.id.editTime).getText().toString());

        click(R.id.buttonClearTime);
        assertEquals("", view(R.id.editTime).getText().toString());
    }

    @Test
    public void okSavesTheChangesAndReturnsToTheTimingScreenAtThatNumber() {
        view(R.id.editTime).setText("2026-12-14 10:20:31.9");
        ((EditText) view(R.id.editNotes)).setText("photo, bow 3");
        Intent back = click(R.id.buttonOK);

        // Saving writes the time and notes and resets uploaded to 0, so the timing will be sent
        // again.
        assertEquals("2026-12-14 10:20:31.9|photo, bow 3|0", timing(3));
        assertEquals(TimingActivity.class.getName(), back.getComponent().getClassName());
        // The number comes back as a string extra, together with the race and location ids.
        assertEquals("3", back.getStringExtra("SelectedNumber"));
        assertEquals(11, back.getIntExtra("RaceId", 0));
        assertEquals(102, back.getIntExtra("LocationId", 0));
    }

    @Test
    public void okWithAnotherNumberMovesTheTimingToIt() {
        // A time for number 3 at another location, 101, must survive the move, which touches only
        // location 102.
        db.execSQL("INSERT INTO timing (race_id, location_id, number, time) VALUES (11, 101, 3, '2026-12-14 10:00:00.0')");
        ((EditText) view(R.id.editNumber)).setText("4");
        Intent back = click(R.id.buttonOK);

        // The row moves whole: number 3 is gone at 102, and number 4 has its time and notes with
        // uploaded reset to 0.
        assertNull(timing(3));
        assertEquals("2026-12-14 10:20:30.4|photo|0", timing(4));
        assertEquals("4", back.getStringExtra("SelectedNumber"));
        // the entry is made for the new number, and number 3 keeps its time at the start
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM entry WHERE race_id = 11 AND number = 4"
                + " UNION ALL SELECT COUNT(*) FROM timing WHERE location_id = 101 AND number = 3", null)) {
            cursor.moveToFirst();
            assertEquals(1, cursor.getInt(0));
            cursor.moveToNext();
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void cancelAndAnEmptyNumberSaveNothing() {
        ((EditText) view(R.id.editNotes)).setText("changed");
        ((EditText) view(R.id.editNumber)).setText("");
        // With the number empty, OK starts nothing.
        assertNull(click(R.id.buttonOK));

        ((EditText) view(R.id.editNumber)).setText("3");
        // Cancel returns without writing, so the notes change is lost and uploaded stays 1.
        Intent back = click(R.id.buttonCancel);
        assertEquals(TimingActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("2026-12-14 10:20:30.4|photo|1", timing(3));
    }

    @Test
    public void menuOpensSettingsOverviewAndTiming() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(3, menu.size());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_stored_results));
        // getNextStartedActivity removes the intent it returns, so each assert sees the activity
        // started by the selection just before it.
        assertEquals(OverviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_timing));
        assertEquals(TimingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsChangeTheNameThatTheOverviewShows() {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditTextPreference) settings.findPreference("Name")).setText("Start hut");
        ((EditTextPreference) settings.findPreference("Password")).setText("frost");

        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        assertEquals("Start hut", ((EditText) overview.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals("frost", ((EditText) overview.findViewById(R.id.passwordEditText)).getText().toString());
    }
}
