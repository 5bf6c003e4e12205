/*
 * Drives TimingActivity through Robolectric against the app's own database. setUp seeds race 11's
 * entries straight into the entry table, and open() starts the activity with the race and
 * timing-point extras. Each test then types into the fields and clicks, and checks both the list
 * the activity shows and the rows it wrote to the timing table. AsyncTasks run inline and the main
 * looper is idled after every action, so a test can read the database and the views right after a
 * click.
 */
package com.talvitor.TalviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {

    private SQLiteDatabase db;
    private TimingActivity activity;

    @Before
    public void setUp() {
        // Runs every AsyncTask on the calling thread, so the work a click starts has finished
        // before the next assertion reads the database.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // the entries of race 11 as the overview's race details store them
        String[] descriptions = {"Harbour A", "Harbour B", "Lakeside A", null, "Riverside Veterans"};
        // Number 4 is left out, so the list has a gap and row positions stop matching numbers from
        // 5 onward; several tests rely on that offset.
        for (int number = 1; number <= 5; number++) {
            if (descriptions[number - 1] != null) addEntry(number, descriptions[number - 1]);
        }
    }

    private void addEntry(int number, String description) {
        ContentValues values = new ContentValues();
        values.put("race_id", 11);
        values.put("number", number);
        values.put("description", description);
        db.insert("entry", null, values);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private void open(String selectedNumber) {
        // Race id 11 and location id 102 must match the seeded entries and the timing rows that
        // timeOf reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimingActivity.class)
                .putExtra("Race", "Winter Head").putExtra("RaceId", 11)
                .putExtra("Location", "Finish").putExtra("LocationId", 102)
                .putExtra("TimeOffset", 0L).putExtra("SelectedNumber", selectedNumber);
        activity = Robolectric.buildActivity(TimingActivity.class, intent).setup().get();
        // setup() alone leaves posted work queued; idling lets the list load before a test looks
        // at it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void go(String number, String notes) {
        field(R.id.numberEditText).setText(number);
        field(R.id.notesEditText).setText(notes);
        activity.findViewById(R.id.goButton).performClick();
        idle();
    }

    /** The numbers as the list shows them, top to bottom. */
    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        // The adapter hands out its one cursor as the item, so fetching item 0 and then moving
        // that cursor through every position reads the whole list; column 1 holds the number as
        // these tests read it.
        Cursor cursor = (Cursor) list().getAdapter().getItem(0);
        for (int i = 0; i < list().getCount(); i++) {
            cursor.moveToPosition(i);
            numbers.add(cursor.getString(1));
        }
        return numbers;
    }

    private int background(int position) {
        // A null convertView makes the adapter build a fresh row, so the colour comes from the
        // row's current marking and not from a recycled view.
        return ((ColorDrawable) list().getAdapter().getView(position, null, list()).getBackground()).getColor();
    }

    private int colour(int id) {
        return activity.getResources().getColor(id, null);
    }

    private String timeOf(int number) {
        try (Cursor cursor = db.rawQuery("SELECT time FROM timing WHERE race_id = 11 AND location_id = 102 AND number = ?",
                new String[]{Integer.toString(number)})) {
            // Null when there is no timing or more than one, so a second go for the same number
            // must overwrite the row, not add one.
            return cursor.moveToFirst() && cursor.getCount() == 1 ? cursor.getString(0) : null;
        }
    }

    @Test
    public void goRecordsATimeForTheNumberAndMarksItsRow() throws Exception {
        open(null);
        assertEquals(List.of("1", "2", "3", "5"), numbers());
        assertEquals("Winter Head", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());

        go("3", "");
        String first = timeOf(3);
        assertEquals(first, TimingActivity.CalToString(TimingActivity.StringToCal(first)));
        // Row 2 holds number 3, the one just timed; row 0, number 1, stays untimed.
        assertEquals(colour(R.color.LightSkyBlue), background(2));
        assertEquals(colour(R.color.White), background(0));
        assertEquals("", field(R.id.numberEditText).getText().toString());

        // Times keep tenths, and 150 ms apart guarantees the rounded tenths differ, so the new
        // time cannot equal the first.
        Thread.sleep(150);
        go("3", "photo");
        assertNotEquals(first, timeOf(3));
        try (Cursor cursor = db.rawQuery("SELECT notes, uploaded FROM timing WHERE number = 3", null)) {
            cursor.moveToFirst();
            assertEquals("photo", cursor.getString(0));
            // The re-timed row keeps the new notes and is stored as not uploaded.
            assertEquals(0, cursor.getInt(1));
        }
    }

    @Test
    public void goWithANewNumberCreatesItsEntry() {
        open(null);
        go("9", "late entry");
        assertEquals(List.of("1", "2", "3", "5", "9"), numbers());
        try (Cursor cursor = db.rawQuery("SELECT description FROM entry WHERE race_id = 11 AND number = 9", null)) {
            cursor.moveToFirst();
            assertEquals("late entry", cursor.getString(0));
        }
    }

    @Test
    public void goWithoutANumberAddsNegativePlaceholdersAfterTheLastNumber() {
        open(null);
        go("3", "");
        go("1", "");
        // A blank number gets a negative placeholder, counting down from -1.
        go("", "");
        assertEquals("Added as number -1", ShadowToast.getTextOfLatestToast());
        go("", "");
        assertEquals("Added as number -2", ShadowToast.getTextOfLatestToast());
        // The placeholders sort right after 1, the number timed last, not by their value.
        assertEquals(List.of("1", "-1", "-2", "2", "3", "5"), numbers());
        // the marks follow the rows that moved down: only the timed ones are marked
        assertEquals(colour(R.color.White), background(3));
        for (int timed : new int[]{0, 1, 2, 4}) {
            assertEquals(colour(R.color.LightSkyBlue), background(timed));
        }
    }

    @Test
    public void tappingARowFillsTheFieldsAndHighlightsIt() {
        open(null);
        go("5", "shaky finish");
        // Position 3 is number 5 because number 4 is missing.
        list().performItemClick(null, 3, 0);
        assertEquals("5", field(R.id.numberEditText).getText().toString());
        assertEquals("shaky finish", field(R.id.notesEditText).getText().toString());
        // The tapped row turns pink rather than the blue that marks a timed row.
        assertEquals(colour(R.color.Pink), background(3));
    }

    @Test
    public void leavingTheNumberFieldScrollsToThatNumber() {
        open(null);
        EditText number = field(R.id.numberEditText);
        number.requestFocus();
        number.setText("5");
        field(R.id.notesEditText).requestFocus();
        idle();
        // Leaving the number field with 5 in it selects position 3, where 5 sits.
        assertEquals(3, list().getSelectedItemPosition());
    }

    @Test
    public void openingWithASelectedNumberScrollsToIt() {
        for (int number = 6; number <= 60; number++) {
            addEntry(number, null);
        }
        // as on a phone used by touch, where a new layout keeps the first visible row
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open("47");
        // Numbers 1 to 3 and then 5 to 60 are listed, so a number n from 5 up sits at position n -
        // 2, and 47 is at 45.
        assertEquals(45, list().getFirstVisiblePosition());
    }

    @Test
    public void saveTimesAsksThenReturnsToTheOverview() {
        open(null);
        activity.findViewById(R.id.saveTimesButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is started before the dialog is confirmed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(OverviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
