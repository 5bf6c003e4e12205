/*
 * Robolectric tests for the main screen, which loads clubs, races, timing points and entries from
 * the service, uploads stored times and builds an emergency e-mail. Each test starts a
 * TimingServiceStub on this machine, points the app at it through talvitor.baseUrl, and opens a
 * fresh OverviewActivity over the app database. The helpers drive buttons and spinners and read
 * spinners, toasts and tables back. Because tasks run their work in the click and idle delivers
 * their results, a click helper returns only after its request has finished. Some tests swap in a
 * small HttpServer to fake an old service or failing requests.
 */
package com.talvitor.TalviTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvitor.TalviTor.stub.TimingServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverviewActivityTest {

    private TimingServiceStub stub;
    private ActivityController<OverviewActivity> controller;
    private OverviewActivity activity;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        stub = new TimingServiceStub(0);
        stub.start();
        // Set before the activity opens, so every request in the test goes to the stub.
        System.setProperty("talvitor.baseUrl", stub.baseUrl());
        // The tasks' background work runs in the click, their results on the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        db = new DbHelper(context()).getWritableDatabase();
        // An empty intent carries no UploadResults extra, so opening the screen uploads nothing.
        open(new Intent());
    }

    @After
    public void tearDown() {
        stub.stop();
        db.close();
        // Cleared so later tests fall back to BuildConfig.BASE_URL unless they set it again.
        System.clearProperty("talvitor.baseUrl");
    }

    private void open(Intent intent) {
        // setClass keeps the intent's extras, which is how the UploadResults extra reaches the
        // screen.
        controller = Robolectric.buildActivity(OverviewActivity.class, intent.setClass(context(), OverviewActivity.class)).setup();
        activity = controller.get();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(int id) {
        return activity.findViewById(id);
    }

    private String[] items(int id) {
        Spinner spinner = spinner(id);
        String[] items = new String[spinner.getCount()];
        // Position 0 of every list is the empty placeholder, as the asserts below show.
        for (int i = 0; i < items.length; i++) items[i] = (String) spinner.getItemAtPosition(i);
        return items;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A click that, with times stored, asks first; the answer is yes. */
    private void clickAndConfirm(int id) {
        click(id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails the test when the click showed no confirmation dialog.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Points the app at a service on this machine that answers the version check with the given
     * number and the timing points with none, and any other request with 404.
     */
    private static HttpServer otherService(String version) throws IOException {
        // Port 0 lets the system choose a free port, which is then read back from getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/API/VersionAPI", exchange -> answer(exchange, version));
        other.createContext("/API/LocationsAPI", exchange -> answer(exchange, "[]"));
        other.start();
        System.setProperty("talvitor.baseUrl", "http://127.0.0.1:" + other.getAddress().getPort());
        return other;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        // The length is the character count, which equals the byte count only for the ASCII bodies
        // used here.
        exchange.sendResponseHeaders(200, body.length());
        exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
        exchange.close();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private int count(String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
            // A COUNT query always returns exactly one row.
            return cursor.getInt(0);
        }
    }

    /**
     * uploaded is left to the column default, and the upload tests find no row marked 1 before
     * uploading.
     */
    private void insertTiming(int raceId, int locationId, int number, String time, String notes) {
        ContentValues values = new ContentValues();
        values.put("race_id", raceId);
        values.put("location_id", locationId);
        values.put("number", number);
        values.put("time", time);
        values.put("notes", notes);
        db.insert("timing", null, values);
    }

    /** Clubs, then the first club's races, then the details of Winter Head (race 11) with the password. */
    private void loadWinterHead(String password) {
        click(R.id.clubsButton);
        // Index 1 is the first real club, Harbour Rowing Club, and index 1 of its races below is
        // Winter Head.
        spinner(R.id.clubsSpinner).setSelection(1);
        click(R.id.racesButton);
        spinner(R.id.raceSpinner).setSelection(1);
        type(R.id.passwordEditText, password);
        click(R.id.raceDetailsButton);
    }

    @Test
    public void restoresTheSavedFieldsAndListsAndSavesThemOnPause() {
        type(R.id.nameEditText, "Finish tent");
        type(R.id.passwordEditText, "frost");
        click(R.id.clubsButton);
        spinner(R.id.clubsSpinner).setSelection(2);
        // Pausing saves the fields and lists, and the screen opened next restores them without any
        // request.
        controller.pause().stop().destroy();

        open(new Intent());
        assertEquals("Finish tent", ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals("frost", ((EditText) activity.findViewById(R.id.passwordEditText)).getText().toString());
        assertArrayEquals(new String[]{"", "Harbour Rowing Club", "Lakeside Canoe Club"}, items(R.id.clubsSpinner));
        assertEquals(2, spinner(R.id.clubsSpinner).getSelectedItemPosition());
        assertNotNull(activity.findViewById(R.id.my_toolbar));
    }

    @Test
    public void clubsFillTheClubListAndClearTheStoredRace() {
        loadWinterHead("frost");
        // A stored time makes the next clubs click ask for confirmation first.
        insertTiming(11, 101, 1, "2026-12-14 10:00:00.0", null);

        clickAndConfirm(R.id.clubsButton);

        assertArrayEquals(new String[]{"", "Harbour Rowing Club", "Lakeside Canoe Club"}, items(R.id.clubsSpinner));
        assertArrayEquals(new String[]{""}, items(R.id.raceSpinner));
        assertArrayEquals(new String[]{""}, items(R.id.locationSpinner));
        // Confirming clears the race's entries and the stored times along with the lists.
        assertEquals(0, count("SELECT COUNT(*) FROM entry") + count("SELECT COUNT(*) FROM timing"));
    }

    @Test
    public void clubsTellWhenTheServiceIsUnreachableOrOfAnotherVersion() throws Exception {
        // With the stub stopped, the connection fails and the screen reports "cannot connect".
        stub.stop();
        click(R.id.clubsButton);
        assertTrue(toast(), toast().contains("cannot connect"));

        // Answering version "4" fails the version check, and the club list is left with no items
        // at all, not even the placeholder.
        HttpServer other = otherService("4");
        try {
            click(R.id.clubsButton);
            assertTrue(toast(), toast().contains("out of date"));
            assertEquals(0, spinner(R.id.clubsSpinner).getCount());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void requestsFailingAfterTheVersionCheckKeepTheListsEntriesAndTimes() throws Exception {
        loadWinterHead("frost");
        insertTiming(11, 102, 1, "2026-12-14 10:00:00.0", null);
        // Version "5" passes the check, but only the locations path answers, with an empty list.
        // Every other request gets 404.
        HttpServer other = otherService("5");
        try {
            // the entries and the service's clock fail
            clickAndConfirm(R.id.raceDetailsButton);
            // The four entries loaded earlier stay in place after the failed request.
            assertEquals(4, count("SELECT COUNT(*) FROM entry WHERE race_id = 11"));
            clickAndConfirm(R.id.racesButton);
            assertArrayEquals(new String[]{"", "Winter Head", "Spring Sprint"}, items(R.id.raceSpinner));
            clickAndConfirm(R.id.clubsButton);
            assertArrayEquals(new String[]{"", "Harbour Rowing Club", "Lakeside Canoe Club"}, items(R.id.clubsSpinner));
            // The stored time survives all three failed reloads.
            assertEquals(1, count("SELECT COUNT(*) FROM timing"));
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void racesListTheSelectedClubsRaces() {
        click(R.id.racesButton);
        // The club spinner is still empty here, so races are refused.
        assertTrue(toast(), toast().startsWith("Club not selected"));

        click(R.id.clubsButton);
        spinner(R.id.clubsSpinner).setSelection(1);
        click(R.id.racesButton);
        assertArrayEquals(new String[]{"", "Winter Head", "Spring Sprint"}, items(R.id.raceSpinner));
    }

    @Test
    public void raceDetailsLoadTimingPointsEntriesAndTheClockOffset() {
        loadWinterHead("frost");

        // Start is location 101 and Finish is 102, as the timing test below reads back.
        assertArrayEquals(new String[]{"", "Start", "Finish"}, items(R.id.locationSpinner));
        assertEquals(4, count("SELECT COUNT(*) FROM entry WHERE race_id = 11"));
        assertEquals(1, count("SELECT COUNT(*) FROM entry WHERE number = 5 AND description = 'Riverside Veterans'"));
        controller.pause();
        // Read after pause, which writes the offset. The default of -1 would show that nothing was
        // saved.
        long offset = context().getSharedPreferences(OverviewActivity.PREFS_NAME, 0).getLong("TimeOffset", -1);
        // the service runs on this machine's clock: no offset beyond a tenth's rounding
        assertTrue("offset " + offset, Math.abs(offset) <= 100);
    }

    @Test
    public void raceDetailsRefuseAWrongPasswordAndStaleOrMissingChoices() {
        // "thaw" is the wrong password, so no points or entries are loaded.
        loadWinterHead("thaw");
        assertTrue(toast(), toast().startsWith("Invalid Password"));
        assertEquals(0, spinner(R.id.locationSpinner).getCount());
        assertEquals(0, count("SELECT COUNT(*) FROM entry"));

        spinner(R.id.raceSpinner).setSelection(0);
        click(R.id.raceDetailsButton);
        assertTrue(toast(), toast().startsWith("Race not selected"));

        // Club 2 is selected while club 1's races are still listed, so the race list no longer
        // matches.
        spinner(R.id.clubsSpinner).setSelection(2);
        click(R.id.raceDetailsButton);
        assertTrue(toast(), toast().startsWith("Race list not in line"));

        spinner(R.id.clubsSpinner).setSelection(0);
        click(R.id.raceDetailsButton);
        assertTrue(toast(), toast().startsWith("Club not selected"));
    }

    @Test
    public void startTimingOpensTheTimingScreenForTheChosenRaceAndPoint() {
        loadWinterHead("frost");
        // Index 2 is Finish, location 102.
        spinner(R.id.locationSpinner).setSelection(2);
        click(R.id.startTimingButton);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Winter Head", intent.getStringExtra("Race"));
        assertEquals(11, intent.getIntExtra("RaceId", 0));
        assertEquals("Finish", intent.getStringExtra("Location"));
        assertEquals(102, intent.getIntExtra("LocationId", 0));
        assertTrue(Math.abs(intent.getLongExtra("TimeOffset", Long.MIN_VALUE)) <= 100);

        spinner(R.id.locationSpinner).setSelection(0);
        click(R.id.startTimingButton);
        assertTrue(toast(), toast().startsWith("Location not selected"));
    }

    /** Race 11 loaded, two times at Finish and one at Start stored, and a clock offset of +1.5 s. */
    private void storeTimes(String password) {
        loadWinterHead(password);
        type(R.id.nameEditText, "Finish tent");
        insertTiming(11, 102, 3, "2026-12-14 10:00:58.7", "photo");
        insertTiming(11, 102, 1, "2026-12-14 10:01:02.0", null);
        insertTiming(11, 101, 2, "2026-12-14 09:30:00.0", null);
        controller.pause();
        // The offset is written after pause, which saves the screen's own state, and before
        // resume, which picks it up for the upload.
        context().getSharedPreferences(OverviewActivity.PREFS_NAME, 0).edit().putLong("TimeOffset", 1500).commit();
        controller.resume();
    }

    @Test
    public void uploadSendsTheShiftedTimesPerTimingPointAndMarksThemUploaded() {
        storeTimes("frost");
        click(R.id.uploadButton);

        assertEquals("Upload Successful!", toast());
        List<TimingServiceStub.Result> finish = stub.results(11, 102);
        assertEquals(2, finish.size());
        // The stub's result order is not fixed, so the result is picked by number.
        TimingServiceStub.Result first = finish.get(0).Number == 3 ? finish.get(0) : finish.get(1);
        // 10:00:58.7 shifted by the +1.5 s offset gives 10:01:00.2.
        assertEquals("2026-12-14 10:01:00.2", first.Time);
        assertEquals("photo", first.Notes);
        assertEquals(1, stub.results(11, 101).size());
        assertEquals(3, count("SELECT COUNT(*) FROM timing WHERE uploaded = 1"));

        // A second upload sends nothing new, because every time is already marked uploaded.
        click(R.id.uploadButton);
        assertEquals(2, stub.results(11, 102).size());
    }

    @Test
    public void uploadRefusedForAWrongPasswordLeavesTheTimesToSend() {
        storeTimes("frost");
        type(R.id.passwordEditText, "thaw");
        click(R.id.uploadButton);

        assertTrue(toast(), toast().startsWith("Invalid Password"));
        // Nothing reaches either timing point, and no row is marked uploaded.
        assertEquals(0, stub.results(11, 102).size() + stub.results(11, 101).size());
        assertEquals(0, count("SELECT COUNT(*) FROM timing WHERE uploaded = 1"));

        // A name of only a space counts as unset.
        type(R.id.nameEditText, " ");
        click(R.id.uploadButton);
        assertTrue(toast(), toast().startsWith("Unable to upload: Name must be set"));
    }

    @Test
    public void uploadResultsExtraUploadsWhenTheScreenOpens() {
        storeTimes("frost");
        controller.pause().stop().destroy();

        open(new Intent().putExtra("UploadResults", true));
        // The upload started while the screen opened reports its result on this idle.
        idle();
        assertEquals("Upload Successful!", toast());
        assertEquals(2, stub.results(11, 102).size());
    }

    /** The e-mail that the chooser is handed when the menu's emergency e-mail is chosen. */
    private Intent emergencyEmail() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_emergency_email_timings));
        idle();
        // The menu starts a chooser for a result, and the e-mail is the intent wrapped in the
        // chooser's EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The attached files, read as a mail app reads them: through content URIs that it may open. */
    private static List<String> attachments(Intent email) throws IOException {
        // The mail app can open the attachments only with this read grant.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<String> files = new ArrayList<>();
        for (Uri uri : email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", uri.getScheme());
            try (InputStream in = context().getContentResolver().openInputStream(uri)) {
                files.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    @Test
    public void emergencyEmailAttachesOneCsvPerTimingPointForTheClub() throws Exception {
        storeTimes("frost");
        Intent email = emergencyEmail();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertArrayEquals(new String[]{"results@harbour.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Race Name: Winter Head"));
        List<String> files = attachments(email);
        assertEquals(2, files.size());
        // Start's file holds 09:30:00.0 + 1.5 s = 09:30:01.5 with empty notes. In Finish's file,
        // 10:01:02.0 becomes 10:01:03.5.
        assertTrue(files.contains("Number,Time,Notes\n2,2026-12-14 09:30:01.5,\n"));
        // The order of rows within Finish's file is not fixed, so either order is accepted.
        assertTrue(files.toString(), files.contains("Number,Time,Notes\n3,2026-12-14 10:01:00.2,photo\n1,2026-12-14 10:01:03.5,\n")
                || files.contains("Number,Time,Notes\n1,2026-12-14 10:01:03.5,\n3,2026-12-14 10:01:00.2,photo\n"));

        // a wrong password empties the list of timing points: each point's file then goes by its id
        type(R.id.passwordEditText, "thaw");
        // Stored times make this reload ask for confirmation first.
        clickAndConfirm(R.id.raceDetailsButton);
        email = emergencyEmail();
        assertEquals(2, attachments(email).size());
        // The body then lists the location ids 101 and 102, in either order.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*Locations: 10[12] \\| 10[12]\n.*"));
    }
}
