/*
 * Exercises the timings ContentProvider through the application's ContentResolver. Before each
 * test, one entry, number 3 of race 11, is written directly to the entry table. Inserts go through
 * the provider with number_order set to the number. Reads use one entry-to-timing join projection
 * and a race-and-location filter, and flatten each row to "number description time notes" so that
 * whole result lists can be compared.
 */
package com.talvitor.TalviTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimingsDBProviderTest {

    /**
     * Mirrors a list query: the entry id serves as _id, and fake_order falls back to the entry's
     * number when a number has no timing row yet.
     */
    private static final String[] PROJECTION = {"entry._id as _id", "entry.number", "entry.description", "timing.time",
            "timing.notes", "CASE WHEN (timing.number_order IS NULL) THEN entry.number ELSE timing.number_order END AS fake_order"};
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues entry = new ContentValues();
        entry.put("race_id", 11);
        entry.put("number", 3);
        entry.put("description", "Lakeside A");
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        dbHelper.getWritableDatabase().insert("entry", null, entry);
        dbHelper.close();
    }

    private Uri time(int number, int locationId, String time, String notes) {
        ContentValues values = new ContentValues();
        values.put("race_id", 11);
        values.put("location_id", locationId);
        values.put("number", number);
        values.put("time", time);
        values.put("notes", notes);
        values.put("number_order", number);
        return resolver.insert(TimingsDBContract.CONTENT_URI, values);
    }

    /** "number description time notes" of each row that the query gives at the location. */
    private List<String> rows(Uri uri, int locationId) {
        List<String> rows = new ArrayList<>();
        // The OR IS NULL lets entries that have no timing through the join.
        try (Cursor cursor = resolver.query(uri, PROJECTION, "entry.race_id=? AND (timing.location_id=? OR timing.location_id IS NULL)",
                new String[]{"11", Integer.toString(locationId)}, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4));
            }
        }
        return rows;
    }

    @Test
    public void insertTimesAKnownNumberAndCreatesTheEntryOfANewOne() {
        // The returned URI carries 3, the timed number.
        assertEquals(ContentUris.withAppendedId(TimingsDBContract.CONTENT_URI, 3), time(3, 102, "2026-12-14 10:00:00.0", "photo"));
        // Number 8 has no entry yet, so the insert creates one and gives it the notes as its
        // description.
        time(8, 102, "2026-12-14 10:00:05.0", "late entry");

        assertEquals(List.of("3 Lakeside A 2026-12-14 10:00:00.0 photo", "8 late entry 2026-12-14 10:00:05.0 late entry"),
                rows(TimingsDBContract.CONTENT_URI, 102));
    }

    @Test
    public void queryJoinsTheTimingsOfOneLocationOnly() {
        time(3, 101, "2026-12-14 09:00:00.0", null);
        // The timing at 101 does not show at 102, yet entry 3 still does, with null time and
        // notes, so the provider's join keeps out other locations' timings, not this WHERE alone.
        assertEquals(List.of("3 Lakeside A null null"), rows(TimingsDBContract.CONTENT_URI, 102));
        assertEquals(List.of("3 Lakeside A 2026-12-14 09:00:00.0 null"),
                rows(ContentUris.withAppendedId(TimingsDBContract.CONTENT_URI, 3), 101));
        // An item URI for a number with no entry gives no rows.
        assertEquals(List.of(), rows(ContentUris.withAppendedId(TimingsDBContract.CONTENT_URI, 4), 101));
    }

    @Test
    public void updateAndDeleteOnAnItemUriTouchOnlyThatNumber() {
        time(3, 102, "2026-12-14 10:00:00.0", null);
        time(8, 102, "2026-12-14 10:00:05.0", null);
        ContentValues values = new ContentValues();
        values.put("notes", "checked");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(TimingsDBContract.CONTENT_URI, 8), values, "location_id = ?", new String[]{"102"}));
        // Entry 8 was created with null notes, so its description is null; the update changed only
        // the notes of 8.
        assertEquals(List.of("3 Lakeside A 2026-12-14 10:00:00.0 null", "8 null 2026-12-14 10:00:05.0 checked"),
                rows(TimingsDBContract.CONTENT_URI, 102));

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(TimingsDBContract.CONTENT_URI, 3), null, null));
        // Only timing 8 is left after the item delete, so the directory delete counts one.
        assertEquals(1, resolver.delete(TimingsDBContract.CONTENT_URI, null, null));
    }

    @Test
    public void typesNameItemAndDirectoryAndRejectOtherUris() {
        assertEquals(TimingsDBContract.TIMINGS_TYPE_DIR, resolver.getType(TimingsDBContract.CONTENT_URI));
        assertEquals(TimingsDBContract.TIMINGS_TYPE_ITEM, resolver.getType(ContentUris.withAppendedId(TimingsDBContract.CONTENT_URI, 3)));
        // A URI with the same authority but a path the provider does not match throws.
        assertThrows(IllegalArgumentException.class, () ->
                resolver.insert(Uri.parse("content://" + TimingsDBContract.AUTHORITY + "/timing"), new ContentValues()));
    }
}
