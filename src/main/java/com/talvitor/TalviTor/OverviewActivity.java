/*
 * Main screen of the timing app. It keeps three linked pick lists in parallel arrays: clubs, the
 * races for one club, and the locations for one race. It restores them, along with the name and
 * password fields, from shared preferences on create and on resume, and writes them back on pause.
 * Background tasks fetch each list from the web service, clear the local timing database when a
 * new club or race list is loaded, and record which club or race the next list belongs to, so the
 * start button can refuse lists that no longer match. Recorded timings leave the device by an
 * upload task that posts each location's rows and marks them uploaded, or by an emergency email of
 * per-location CSV files, after both shift times by the stored server clock offset.
 */
package com.talvitor.TalviTor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class OverviewActivity extends AppCompatActivity {

    /**
     * Name of the preferences file used by both loadPrefs and savePrefs; both must use the same
     * name or restored lists come back empty.
     */
    public static final String PREFS_NAME = "TalviTorPrefsFile";
    /**
     * Club names, ids and e-mail addresses are parallel arrays: index i in each describes the same
     * club, and that index matches the club spinner's position. After a fetch, index 0 holds a
     * blank placeholder with id -1, which is why a selected position below 1 counts as no choice.
     */
    private String[] fClubs = new String[0];
    private int[] fClubIds = new int[0];
    private String[] fClubEmails = new String[0];
    /**
     * Race names and ids, parallel in the same way and indexed by race spinner position; filled
     * for the club whose id is in fRacesForClub.
     */
    private String[] fRaces = new String[0];
    private int[] fRaceIds = new int[0];
    /**
     * Location names and ids for the race whose id is in fRaceDetailsForRace, indexed by location
     * spinner position.
     */
    private String[] fLocations = new String[0];
    private int[] fLocationIds = new int[0];
    /**
     * Id of the club the current race list was fetched for, or -1 when the race list belongs to no
     * club; compared with the selected club before timing or loading race details.
     */
    private int fRacesForClub = -1;
    /**
     * Id of the race whose locations and entries were last loaded, or -1; onStartTimingClick
     * refuses to start when the selected race differs.
     */
    private int fRaceDetailsForRace = -1; // Use same id as for races...
    /**
     * Milliseconds to add to device-recorded times so they match the server clock. It is measured
     * when race details load, passed to the timing screen, and applied before upload or email.
     */
    private long fTimeOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // Restore preferences
        loadPrefs();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore preferences (needed to update spinners when go back to page)
        loadPrefs();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving here, paired with loading in onResume, carries lists, spinner positions and typed
        // text across leaving and returning to the screen.
        savePrefs();
    }


    /**
     * Rebuilds every array and spinner from the preferences. Each list is stored as a length key
     * plus one key per index, so a missing length yields empty arrays and an empty spinner.
     */
    private void loadPrefs() {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        EditText txtName = findViewById(R.id.nameEditText);
        txtName.setText(settings.getString("Name", ""));
        EditText txtPass = findViewById(R.id.passwordEditText);
        txtPass.setText(settings.getString("Password", ""));

        // Only the stored length decides how many indexed keys are read, so leftover keys from a
        // longer earlier list are ignored.
        int length = settings.getInt("RacesLength",0);
        fRaces = new String[length];
        fRaceIds = new int[length];

        for (int i=0; i<length; i++) {
            fRaces[i] = settings.getString("Races_"+i,"");
            fRaceIds[i] = settings.getInt("RaceIds_"+i,0);
        }

        // The saved position is reapplied after the adapter is set, so the earlier choice
        // reappears.
        int spinnerPos = settings.getInt("RaceSpinnerPosition",0);
        initializeSpinner(R.id.raceSpinner, fRaces, spinnerPos);


        length = settings.getInt("ClubsLength",0);
        fClubIds = new int[length];
        fClubs = new String[length];
        fClubEmails = new String[length];

        for (int i=0; i<length; i++) {
            fClubs[i] = settings.getString("Clubs_" + i, "");
            fClubIds[i] = settings.getInt("ClubIds_" + i, 0);
            fClubEmails[i] = settings.getString("ClubEmail_" + i, "");
        }

        spinnerPos = settings.getInt("ClubsSpinnerPosition",0);
        initializeSpinner(R.id.clubsSpinner, fClubs, spinnerPos);

        length = settings.getInt("LocationsLength",0);
        fLocations = new String[length];
        fLocationIds = new int[length];

        for (int i=0; i<length; i++) {
            fLocations[i] = settings.getString("Locations_" + i, "");
            fLocationIds[i] = settings.getInt("LocationIds_" + i, 0);
        }

        spinnerPos = settings.getInt("LocationSpinnerPosition",0);
        initializeSpinner(R.id.locationSpinner, fLocations, spinnerPos);

        // fRaceDetailsForRace is kept under the key LocationsForRace; savePrefs writes the same
        // key, so the two names must stay matched.
        fRacesForClub = settings.getInt("RacesForClub",-1);
        fRaceDetailsForRace = settings.getInt("LocationsForRace",-1);

        fTimeOffset = settings.getLong("TimeOffset",0);

        // A caller can ask for an immediate upload through the UploadResults extra. Because this
        // method runs in both onCreate and onResume, the extra is removed before the upload
        // starts, so one launch does not upload twice.
        Intent intent = getIntent();
        if(intent.getBooleanExtra("UploadResults", false)) {
            intent.removeExtra("UploadResults");
            // A null view is passed because onUploadTimingsClick never reads its view argument.
            onUploadTimingsClick(null);
        }
    }

    /**
     * Attaches a fresh adapter holding items to the spinner and selects spinnerPos. Every list
     * refresh goes through here, so the drop-down contents are always replaced as a whole.
     */
    public void initializeSpinner(int spinnerId, String[] items, int spinnerPos) {
        // Create an ArrayAdapter using a simple spinner layout and the items array
        Spinner locationSpinner = findViewById(spinnerId);

        ArrayAdapter aa = new ArrayAdapter(this, R.layout.simple_spinner_item, items);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        locationSpinner.setAdapter(aa);
        locationSpinner.setSelection(spinnerPos);
    }

    /**
     * Mirror image of loadPrefs: arrays are stored in the same indexed-key layout, while spinner
     * positions are read from the widgets rather than from fields.
     */
    private void savePrefs() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        EditText txtName = findViewById(R.id.nameEditText);
        editor.putString("Name",txtName.getText().toString());
        EditText txtPass = findViewById(R.id.passwordEditText);
        editor.putString("Password", txtPass.getText().toString());

        editor.putInt("RacesLength", fRaces.length);
        for (int i=0; i<fRaces.length; i++) {
            editor.putString("Races_"+i, fRaces[i]);
            editor.putInt("RaceIds_"+i, fRaceIds[i]);
        }

        editor.putInt("ClubsLength", fClubs.length);
        for (int i=0; i<fClubs.length; i++) {
            editor.putString("Clubs_"+i, fClubs[i]);
            editor.putInt("ClubIds_"+i, fClubIds[i]);
            editor.putString("ClubEmail_"+i, fClubEmails[i]);
        }

        editor.putInt("LocationsLength", fLocations.length);
        for (int i=0; i<fLocations.length; i++) {
            editor.putString("Locations_"+i, fLocations[i]);
            editor.putInt("LocationIds_"+i, fLocationIds[i]);
        }

        Spinner spinner = findViewById(R.id.raceSpinner);
        editor.putInt("RaceSpinnerPosition", spinner.getSelectedItemPosition());

        spinner = findViewById(R.id.locationSpinner);
        editor.putInt("LocationSpinnerPosition", spinner.getSelectedItemPosition());

        spinner = findViewById(R.id.clubsSpinner);
        editor.putInt("ClubsSpinnerPosition", spinner.getSelectedItemPosition());

        editor.putInt("RacesForClub", fRacesForClub);

        editor.putInt("LocationsForRace", fRaceDetailsForRace);

        editor.putLong("TimeOffset", fTimeOffset);

        // Commit the edits!
        editor.commit();



    }


    /**
     * Starts the timing screen only when the three selections form a consistent chain: a real club
     * whose id matches fRacesForClub, a real race, and a real location loaded for that race. For
     * example, if the club at position 2 has id 7 but the race list was fetched for club 5, the
     * method stops with a toast asking for an update.
     */
    public void onStartTimingClick(View view) {

        Spinner clubSpinner = findViewById(R.id.clubsSpinner);
        int clubPos = clubSpinner.getSelectedItemPosition();

        // Position 0 is the blank placeholder and -1 means an empty spinner; both count as no
        // club.
        if(clubPos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Club not selected. Please select a race. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        else if(fClubIds[clubPos] != fRacesForClub) {
            Toast toast = Toast.makeText(getApplicationContext(), "Race list not in line with Club selected. Please update. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Get spinner for selected race
        Spinner raceSpinner = findViewById(R.id.raceSpinner);
        int racePos = raceSpinner.getSelectedItemPosition();

        if(racePos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Race not selected. Please select a race. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Read before the location checks because the race id is both compared with
        // fRaceDetailsForRace and sent to the timing screen.
        int selectedRaceId = fRaceIds[racePos];

        Spinner locationSpinner = findViewById(R.id.locationSpinner);
        int locationPos = locationSpinner.getSelectedItemPosition();

        if(locationPos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Location not selected. Please select a location. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        else if(selectedRaceId != fRaceDetailsForRace) {
            Toast toast = Toast.makeText(getApplicationContext(), "Location list not in line with Race selected. Please update. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // The timing screen receives names, ids and the clock offset as extras rather than spinner
        // positions, so it does not depend on these arrays.
        Intent intent = new Intent(this, TimingActivity.class);
        intent.putExtra("Race", fRaces[racePos]);
        intent.putExtra("RaceId", selectedRaceId);
        intent.putExtra("Location", fLocations[locationPos]);
        intent.putExtra("LocationId", fLocationIds[locationPos]);
        intent.putExtra("TimeOffset", fTimeOffset);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_overview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the emergency email entry is handled here; any other item goes to the default
        // handling.
        if (id == R.id.action_emergency_email_timings) {
            onEmergencyEmailTimingResults();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the race, the name and the club e-mail, then hands them to EmailRaceResults in the
     * parameter order its doInBackground reads by index. Unlike the upload path, there is no
     * version check and no password. A club must be chosen because the club's address is the
     * recipient.
     */
    public void onEmergencyEmailTimingResults() {

        // The position is taken only to index fRaces. getRaceId reads the same spinner and returns
        // null for positions below 1, so the lookup below runs only for a real race.
        int raceIdPos = getRaceIdPosition();

        String raceId = getRaceId();

        if(raceId  == null) return;

        String raceName = fRaces[raceIdPos];

        EditText txtName = findViewById(R.id.nameEditText);
        String name = txtName.getText().toString();
        if(name == null || name.trim().isEmpty())  {
            Toast toast = Toast.makeText(getApplicationContext(), "Unable to upload: Name must be set. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        Spinner clubSpinner = findViewById(R.id.clubsSpinner);
        int clubPos = clubSpinner.getSelectedItemPosition();
        // Only position 0, the blank placeholder, is rejected here.
        if(clubPos == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), "Unable to upload: Club must be set. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // clubPos indexes the e-mail array in step with the club spinner.
        String clubEmail = fClubEmails[clubPos];

        String[] params = {raceId, name, clubEmail, raceName};

        EmailRaceResults emailRaceResults = new EmailRaceResults();
        // The task gets the location arrays as they stand now, so it can turn location ids from
        // the database into names.
        emailRaceResults.fLocationIds = fLocationIds;
        emailRaceResults.fLocations = fLocations;
        emailRaceResults.execute(params);
    }




    /**
     * Builds one CSV per location from a race's stored timings and offers them to an e-mail app.
     * fSuccess starts true in onPreExecute and any file failure clears it, which onPostExecute
     * turns into a failure toast.
     */
    class EmailRaceResults extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        private DbHelper fDbHelper;
        private boolean fSuccess;
        public String[] fLocations;
        public int[] fLocationIds;

        @Override
        protected String doInBackground(String... params) {
            String raceId = params[0];
            String deviceName = params[1];
            String clubEmail = params[2];
            String raceName = params[3];

            SQLiteDatabase db = fDbHelper.getReadableDatabase();

            // Distinct timed rows for this race, ordered by location id so the rows of one
            // location arrive together; the grouping loop below depends on that order.
            Cursor cursor = db.query(true, "timing",   // The table to query
                    new String[]{"location_id", "number", "time", "notes"},           // The array of columns to return (pass null to get all)
                    "time IS NOT NULL AND race_id = " + raceId,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "location_id",               // The sort order
                    null);

            // Maps a location label to its finished CSV text; each CSV starts with its own header
            // line.
            HashMap<String, String> locationToCSV = new HashMap<String, String>();
            StringBuilder records = new StringBuilder("Number,Time,Notes\n");

            int number;
            int prevLocId = -1;
            String notes;
            String time;

            while (cursor.moveToNext()) {
                int locId = cursor.getInt(0);
                number = cursor.getInt(1);
                time = cursor.getString(2);
                notes = cursor.getString(3);

                // The first row fixes the starting group even if its time later fails to parse.
                if(prevLocId == -1) prevLocId = locId;

                // Rows whose time cannot be parsed yield null and are left out of every file.
                String updatedTime = addOffsetToTime(time,fTimeOffset);
                if(updatedTime != null) {

                    // A new location id means the previous group is complete. It is stored under
                    // the location's name, or under the bare id when that id is not in the current
                    // location list, and a new CSV with a fresh header begins. For rows at
                    // locations 3, 3, 5, the file for 3 is stored when the first row of 5 arrives,
                    // and the file for 5 after the loop.
                    if(locId != prevLocId) {

                        int pos = getArrayIndex(fLocationIds,prevLocId);
                        locationToCSV.put(pos < 0 ? Integer.toString(prevLocId) : fLocations[pos],records.toString());
                        records = new StringBuilder("Number,Time,Notes\n");
                        prevLocId = locId;
                    }

                    records.append(number);
                    records.append(",");
                    records.append(updatedTime);
                    records.append(",");
                    // Null notes leave the last field empty, so every data line still has three
                    // fields.
                    if(notes != null) {
                        records.append(notes);
                    }
                    records.append("\n");

                }
            }
            cursor.close();
            db.close();


            // prevLocId stays -1 only when the cursor returned no rows, and then no e-mail is
            // offered at all.
            if(prevLocId != -1) {

                int pos = getArrayIndex(fLocationIds,prevLocId);
                locationToCSV.put(pos < 0 ? Integer.toString(prevLocId) : fLocations[pos], records.toString());

                sendEmail(locationToCSV, deviceName, raceId, clubEmail, raceName);
            }

            return null;
        }

        /**
         * Writes each CSV to a numbered file and starts one send action carrying all of them.
         * Files are numbered in the map's iteration order and the Locations line is built in the
         * same loop, so the n-th name in that line matches Report n. Any file that cannot be
         * written ends the method before the chooser opens.
         */
        private void sendEmail(HashMap<String,String> locationToCSV, String deviceName, String raceId, String clubEmail, String raceName) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setType("plain/text");

            ArrayList<Uri> uris = new ArrayList<Uri>();
            StringBuilder locations = new StringBuilder();
            boolean first = true;
            int fileNum = 1;

            for(HashMap.Entry<String, String> entry : locationToCSV.entrySet()) {
                String reportFileName = "Report" + fileNum++ + ".csv";

                File file = generateCsvFile(entry.getValue(),reportFileName);
                if (file == null) {
                    fSuccess = false;
                    return;
                }

                // Files are shared through a content URI from FileProvider, whose authority must
                // match a provider declared for this package; the read-grant flag added below lets
                // the receiving app open them.
                uris.add(FileProvider.getUriForFile(OverviewActivity.this, getPackageName() + ".fileprovider", file));

                // Separators go only between names, so three locations give A | B | C.
                if(first) {
                    first = false;
                }
                else locations.append(" | ");

                locations.append(entry.getKey());
            }

            emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{clubEmail});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Emergency TalviTor Timing Data");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"Device Name: " + deviceName + "\n" +
                    "Race ID: " + raceId + "\n" +
                    "Race Name: " + raceName + "\n" +
                    "Locations: " + locations + "\n" +
                    "If there are multiple locations, the name of each attached file contains a number which relates to the order of the locations. E.g. Report1.csv is for the first location, Report2.csv is for the second etc.");
            startActivityForResult(Intent.createChooser(emailIntent, "E-mail"), 0);
        }

        /**
         * Writes fileText to a file in a PersonData folder at the root of external storage,
         * replacing any earlier file of that name. Returns null when storage is not writable or
         * the file cannot be opened. A failed write or close still returns the file but clears
         * fSuccess.
         */
        private File generateCsvFile(String fileText, String fileName) {
            File root = Environment.getExternalStorageDirectory();
            if (!root.canWrite()) {
                fSuccess = false;
                return null;
            }

            File dir = new File(root.getAbsolutePath()+"/PersonData");
            // The result of mkdirs is ignored; if the folder cannot be made, opening the file
            // fails and is reported through the FileNotFoundException branch.
            dir.mkdirs();

            File file = new File(dir, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file, false);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fSuccess = false;
                return null;
            }

            try {
                // getBytes uses the platform default charset.
                out.write(fileText.getBytes());

            } catch (IOException e) {
                fSuccess = false;
                e.printStackTrace();
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    fSuccess = false;
                }
            }
            return file;
        }

        /**
         * Linear search for the first index holding value, or -1 when it is absent; callers then
         * fall back to the raw id as the label.
         */
        private int getArrayIndex(int[] arr, int value) {

            int k = -1;
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] == value) {
                    k = i;
                    break;
                }
            }
            return k;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The helper is created on the UI thread before doInBackground runs and is closed in
            // onPostExecute.
            fDbHelper = new DbHelper(OverviewActivity.this);
            fSuccess = true;

            progressDialog = new ProgressDialog(OverviewActivity.this);
            progressDialog.setMessage("Emailing results. Please wait...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            fDbHelper.close();

            // onPostExecute is already on the UI thread, so runOnUiThread runs this block at once,
            // reading fSuccess as doInBackground left it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!fSuccess) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Upload Failed! Please try again.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Returns the selected race spinner position, where 0 is the blank placeholder.
     */
    private int getRaceIdPosition() {
        Spinner raceSpinner = findViewById(R.id.raceSpinner);
        return raceSpinner.getSelectedItemPosition();
    }

    /**
     * Returns the selected race's id as text, or null after a toast when nothing real is selected.
     * The text form goes straight into query clauses and request parameters.
     */
    private String getRaceId() {
        int raceIdPos = getRaceIdPosition();

        if(raceIdPos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Race not selected. Please select a race. ", Toast.LENGTH_LONG);
            toast.show();
            return null;
        }
        return Integer.toString(fRaceIds[raceIdPos]);
    }

    /**
     * Validates the race and the name, then starts UploadRaceResults with race id, name and
     * password in the order its doInBackground reads them. The view argument is unused, which lets
     * loadPrefs call this with null.
     */
    public void onUploadTimingsClick(View view) {
        String raceId = getRaceId();

        if(raceId  == null) return;

        EditText txtName = findViewById(R.id.nameEditText);
        String name = txtName.getText().toString();
        if(name == null || name.trim().isEmpty())  {
            Toast toast = Toast.makeText(getApplicationContext(), "Unable to upload: Name must be set. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        EditText txtPass = findViewById(R.id.passwordEditText);
        String password = txtPass.getText().toString();

        String[] params = {raceId, name, password};

        UploadRaceResults uploadRaceResults = new UploadRaceResults();
        uploadRaceResults.execute(params);
    }

    /**
     * Uploads unsent timings for one race, one request per location, after the version check.
     * fSuccess ends false if any location fails, and fSecurityFailure is set when the server
     * answers 206, which stops further locations.
     */
    class UploadRaceResults extends VersionAsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private DbHelper fDbHelper;
        private boolean fSuccess = false;
        private boolean fSecurityFailure = false;

        /**
         * Sends the unsent rows of one location and, on HTTP 200, marks that location's rows as
         * uploaded. Returns false on any other status, a null response or an exception, leaving
         * the rows unmarked so a later upload sends them again.
         */
        protected boolean UploadResults(String raceId, int locationId, String name, String password) {

            SQLiteDatabase db = fDbHelper.getReadableDatabase();

            // Rows need a non-empty time and an uploaded flag that is null or not 1, so rows
            // marked 1 by an earlier success are skipped.
            Cursor cursor = db.query("timing",   // The table to query
                    new String[]{"number",
                            "time",
                            "notes"},           // The array of columns to return (pass null to get all)
                    "time <> '' AND " +
                            "location_id = " + Integer.toString(locationId) + " AND "
                            + "race_id = " + raceId + " AND ("
                            + "uploaded IS NULL OR "
                            + "uploaded != 1)",              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,               // The sort order
                    null);
            int number = 0;
            String time = null;
            String notes;

            List<TimingsDBContract.UploadResult> uploadResults = new ArrayList<>();
            while (cursor.moveToNext()) {
                TimingsDBContract.UploadResult uploadResult = new TimingsDBContract.UploadResult();
                number = cursor.getInt(0);
                uploadResult.setNumber(number);
                time = cursor.getString(1);
                // A row whose time cannot be parsed, or that throws while being read, is dropped
                // from this request without notice.
                try {
                    String updatedTime = addOffsetToTime(time,fTimeOffset);
                    if(updatedTime != null) {
                        uploadResult.setTime(updatedTime);
                        notes = cursor.getString(2);
                        uploadResult.setNotes(notes);
                        uploadResults.add(uploadResult);
                    }
                } catch(Exception e) {
                }
            }

            cursor.close();
            db.close();

            boolean successful = false;
            TimingsDBContract.UploadResult[] uploadResultArray = new TimingsDBContract.UploadResult[uploadResults.size()];
            uploadResultArray = uploadResults.toArray(uploadResultArray);

            JSONHttpClient httpClient = new JSONHttpClient();
            List<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("raceId", raceId));
            paramList.add(new BasicNameValuePair("timingPointId", Integer.toString(locationId)));
            paramList.add(new BasicNameValuePair("deviceName", name));
            // An empty password sends an empty hash. Otherwise MD5Hash.md5 is given the address
            // with this race id plus the password, so the hash differs per race.
            String hash = "";
            if(!password.isEmpty()) {
                hash = MD5Hash.md5("https://timing-service.example/API/UploadResultsAPI?raceId=" + raceId, password);
            }
            paramList.add(new BasicNameValuePair("hash", hash));
            try {
                HttpResponse response = httpClient.PostParams("https://timing-service.example/API/UploadResultsAPI", paramList, uploadResultArray, TimingsDBContract.UploadResult[].class, null);
                if(response != null) {
                    // Only 200 counts as success. A 206 is read as a rejected password and
                    // recorded, so doInBackground stops and onPostExecute shows the password
                    // toast.
                    if(response.getStatusLine().getStatusCode() == 200) {
                        successful = true;
                    } else if(response.getStatusLine().getStatusCode() == 206) {
                        fSecurityFailure = true;
                    }
                }

            }
            catch(Exception error) {
            }

            if(!successful)
                return false;

            // The update's selection covers every row of this location and race, including rows
            // not sent above, so all of them are flagged as uploaded.
            db = fDbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("uploaded", "1");

            // Update the record that has successfully been submitted
            String selection = "location_id = " + Integer.toString(locationId) + " AND race_id = " + raceId;
            db.update(
                    "timing",
                    values,
                    selection,
                    null);

            db.close();

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            fDbHelper = new DbHelper(OverviewActivity.this);

            progressDialog = new ProgressDialog(OverviewActivity.this);
            progressDialog.setMessage("Uploading results. Please wait...");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // When the version check fails nothing is uploaded and fSuccess stays false;
            // onPostExecute then shows the connection or version message instead.
            if(!IsValidVersion()) return null;

            String raceId = params[0];
            String name = params[1];
            String password = params[2];

            SQLiteDatabase db = fDbHelper.getReadableDatabase();

            // Distinct location ids of this race's timed rows, one UploadResults call each. A
            // location whose times are all empty strings still gets a request, carrying no rows.
            Cursor cursor = db.query(true, "timing",   // The table to query
                    new String[]{"location_id"},           // The columns to return
                    "time IS NOT NULL AND race_id = " + raceId,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null,
                    null);

            // Starts true and is cleared by any failed location.
            fSuccess = true;
            while (cursor.moveToNext()) {
                if(!UploadResults(raceId,cursor.getInt(0),name,password))
                    fSuccess = false;

                // Further locations would use the same password, so the loop stops after a 206.
                if(fSecurityFailure) break;

            }
            cursor.close();
            db.close();

            return null;
        }



        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            fDbHelper.close();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Connection and version problems take precedence over the upload result
                    // messages.
                    if (!AlertIfNotValidVersion()) return;

                    if(fSecurityFailure) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Invalid Password. Please update the password and try again.", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else if(fSuccess) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Upload Successful!", Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        Toast toast = Toast.makeText(getApplicationContext(), "Upload Failed! Please try again, or you could try emailing the results via the menu option \"Emergency Email Results\".", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Fetches locations and entries for the selected race after confirmation. As in
     * onStartTimingClick, the race list must belong to the selected club.
     */
    public void onRaceDetailsButtonClick(View view) {
        Spinner clubSpinner = findViewById(R.id.clubsSpinner);
        int clubPos = clubSpinner.getSelectedItemPosition();

        if(clubPos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Club not selected. Please select a race. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        if(fClubIds[clubPos] != fRacesForClub) {
            Toast toast = Toast.makeText(getApplicationContext(), "Race list not in line with Club selected. Please update. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Get spinner for selected race
        Spinner raceSpinner = findViewById(R.id.raceSpinner);
        int racePos = raceSpinner.getSelectedItemPosition();

        if(racePos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Race not selected. Please select a race. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        // Final so the confirmation listener can use it after this method returns; the password is
        // captured the same way, as typed at click time.
        final int raceId = fRaceIds[racePos];

        EditText txtPass = findViewById(R.id.passwordEditText);
        String password = txtPass.getText().toString();

        KickOffMethodWithAreYouSureQuery("Update Race Details?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoadRaceDetails loadRaceDetails = new LoadRaceDetails();
                loadRaceDetails.execute(Integer.toString(raceId), password);
            }
        });
    }

    /**
     * Reports whether the timing table has any row, by selecting a constant with a limit of one so
     * at most one row is read.
     */
    private boolean AreRaceResultPopulated() {
        // Check whether any timings are stored.
        DbHelper dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query("timing",   // The table to query
                new String[]{"1"},           // The columns to return
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null,
                "1");

        boolean results = false;

        if(cursor.moveToNext())
            results = true;

        cursor.close();
        db.close();

        return results;
    }

    /**
     * Runs positiveListener at once, with a null dialog, when no timings exist, so listeners must
     * not use their dialog argument. Otherwise it asks for confirmation first, and only Yes runs
     * it.
     */
    public void KickOffMethodWithAreYouSureQuery(String title, DialogInterface.OnClickListener positiveListener) {
        if(!AreRaceResultPopulated()) {
            // No results. Likely no overwrites. So safe to continue.
            positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            return;
        }

        // Are you sure?
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage("This will delete any existing entry list and any timings you haven't uploaded. Are you sure?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Yes", positiveListener)
                .setNegativeButton("No", null).show();
    }

    /**
     * Loads the race list for the selected club after confirmation. clubPos is final so the
     * listener can look up the club id when Yes is pressed.
     */
    public void onRacesButtonClick(View view) {
        Spinner clubSpinner = findViewById(R.id.clubsSpinner);
        final int clubPos = clubSpinner.getSelectedItemPosition();

        if(clubPos < 1) {
            Toast toast = Toast.makeText(getApplicationContext(), "Club not selected. Please select a race. ", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        KickOffMethodWithAreYouSureQuery("Update Race List?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoadAllRacesForClub loadAllRacesForClub = new LoadAllRacesForClub();
                loadAllRacesForClub.execute(fClubIds[clubPos]);
            }
        });
    }

    /**
     * Reloads the club list after confirmation; no selection is needed.
     */
    public void onClubsClick(View view) {
        KickOffMethodWithAreYouSureQuery("Update Club List?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoadAllClubs loadAllClubs = new LoadAllClubs();
                loadAllClubs.execute();
            }
        });
    }
    /**
     * Fetches the races for one club and replaces the race arrays with a blank placeholder
     * followed by every race with a non-blank name. It then records the club in fRacesForClub and
     * empties the entry and timing tables. A null response returns before any of that, leaving
     * arrays and database as they were.
     */
    class LoadAllRacesForClub extends VersionAsyncTask<Integer, String, String> {
        private ProgressDialog progressDialog;

        protected String doInBackground(Integer... parameters) {

            if(!IsValidVersion()) return null;

            int clubId = parameters[0];

            JSONHttpClient httpClient = new JSONHttpClient();

            List<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("clubId", Integer.toString(clubId)));
            TimingsDBContract.Race[] entries = httpClient.Get("https://timing-service.example/API/RacesAPI",paramList,TimingsDBContract.Race[].class);
            if(entries == null) return null;
            List<IntStringPair> races = new ArrayList<>();
            // The placeholder keeps position 0 meaning no race, matching the position < 1 checks.
            races.add(new IntStringPair(-1,""));
            if(entries.length > 0) {

                for (TimingsDBContract.Race entry : entries) {
                    if(entry != null && entry.getRaceName() != null &&
                            !entry.getRaceName().trim().isEmpty())
                        races.add(new IntStringPair(entry.getID(), entry.getRaceName()));
                }

            }

            // Save to preferences
            fRaceIds = new int[races.size()];
            fRaces = new String[races.size()];

            for(int i=0; i<races.size(); i++) {
                IntStringPair pair = races.get(i);
                fRaceIds[i] = pair.id;
                fRaces[i] = pair.value;
            }
            // Recording the club makes later checks reject this list once another club is
            // selected.
            fRacesForClub = clubId;

            // Clear entries and timings
            DbHelper dbHelper = new DbHelper(OverviewActivity.this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Entries and timings from the previous race list no longer belong to any listed race,
            // so both tables are cleared; the confirmation dialog warns about this.
            db.delete("entry", null, null);
            db.delete("timing", null, null);

            db.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(OverviewActivity.this);
            progressDialog.setMessage("Loading races. Please wait...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AlertIfNotValidVersion()) return;


                    // Position 0 selects the blank placeholder, so the user must pick a race
                    // again.
                    initializeSpinner(R.id.raceSpinner, fRaces, 0);

                    // The locations belonged to a race from the old list, so the race marker goes
                    // back to -1 and the location list shrinks to the placeholder. Starting timing
                    // is then refused until race details load again.
                    fRaceDetailsForRace = -1;

                    // Remove locations as well since locations displayed are no longer those for the selected race
                    fLocations = new String[] {""};
                    fLocationIds = new int[] {-1};
                    initializeSpinner(R.id.locationSpinner, fLocations, 0);

                }
            });
        }

    }


    /**
     * Same flow as LoadAllRacesForClub for the whole club list: each kept entry keeps its id, name
     * and e-mail together, and a successful fetch clears entries and timings.
     */
    class LoadAllClubs extends VersionAsyncTask<Integer, String, String> {
        private ProgressDialog progressDialog;

        protected String doInBackground(Integer... parameters) {

            if(!IsValidVersion()) return null;

            JSONHttpClient httpClient = new JSONHttpClient();

            List<NameValuePair> paramList = new ArrayList<>();
            TimingsDBContract.Clubs[] entries = httpClient.Get("https://timing-service.example/API/ClubsAPI",paramList,TimingsDBContract.Clubs[].class);
            if(entries == null) return null;
            List<TimingsDBContract.Clubs> clubs = new ArrayList<>();
            // Placeholder club with id -1 and a blank name and e-mail at position 0.
            clubs.add(new TimingsDBContract.Clubs(-1,"",""));
            if(entries.length > 0) {

                for (TimingsDBContract.Clubs entry : entries) {
                    if(entry != null && entry.getClubName() != null &&
                            !entry.getClubName().trim().isEmpty())
                        clubs.add(entry);
                }

            }

            // Save to preferences
            fClubIds = new int[clubs.size()];
            fClubs = new String[clubs.size()];
            fClubEmails = new String[clubs.size()];

            for(int i=0; i<clubs.size(); i++) {
                TimingsDBContract.Clubs club = clubs.get(i);
                fClubIds[i] = club.getID();
                fClubs[i] = club.getClubName();
                fClubEmails[i] = club.getEmail();
            }
            // Clear entries and timings
            DbHelper dbHelper = new DbHelper(OverviewActivity.this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete("entry", null, null);
            db.delete("timing", null, null);

            db.close();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(OverviewActivity.this);
            progressDialog.setMessage("Loading clubs. Please wait...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AlertIfNotValidVersion()) return;

                    initializeSpinner(R.id.clubsSpinner, fClubs, 0);

                    // The new club ids may not include the one the races were loaded for, so every
                    // downstream list and marker is reset, leaving only placeholders.
                    fRacesForClub = -1;

                    // Remove races. Also remove locations as well
                    fRaceDetailsForRace = -1;
                    fRaces = new String[] {""};
                    fRaceIds = new int[] {-1};
                    initializeSpinner(R.id.raceSpinner, fRaces, 0);


                    fLocations = new String[] {""};
                    fLocationIds = new int[] {-1};
                    initializeSpinner(R.id.locationSpinner, fLocations, 0);

                }
            });
        }

    }

    /**
     * Loads the locations for one race, then its entries, then the server clock offset, in that
     * order; a location failure stops the rest. Success marks the race in fRaceDetailsForRace.
     */
    class LoadRaceDetails extends VersionAsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private boolean securityError = false;

        /**
         * Empties the location arrays first, so after any failure the location spinner shows
         * nothing. A null response, from a wrong password or from a network failure, sets
         * securityError.
         */
        protected void LoadLocations(int raceId, String password) {

            fLocationIds = new int[0];
            fLocations = new String[0];

            List<NameValuePair> paramList = new ArrayList<>();
            paramList.add(new BasicNameValuePair("raceId", Integer.toString(raceId)));

            JSONHttpClient httpClient = new JSONHttpClient();

            String hash = "";
            // Same hash rule as the upload: empty without a password, otherwise computed from the
            // locations address for this race and the password.
            if(!password.isEmpty()) {
                hash = MD5Hash.md5("https://timing-service.example/API/LocationsAPI?raceId=" + Integer.toString(raceId), password);
            }
            paramList.add(new BasicNameValuePair("hash", hash));

            TimingsDBContract.Location[] entries = httpClient.Get("https://timing-service.example/API/LocationsAPI",paramList,TimingsDBContract.Location[].class);
            if(entries == null ) {
                securityError = true;
                return;
            }

            List<IntStringPair> locations = new ArrayList<>();
            locations.add(new IntStringPair(-1,""));
            if(entries.length> 0) {

                for (TimingsDBContract.Location entry : entries) {
                    if(entry != null && entry.getLocationName() != null &&
                            !entry.getLocationName().trim().isEmpty())
                        locations.add(new IntStringPair(entry.getID(), entry.getLocationName()));
                }
            }

            // Save to preferences
            fLocationIds = new int[locations.size()];
            fLocations = new String[locations.size()];

            for(int i=0; i<locations.size(); i++) {
                IntStringPair pair = locations.get(i);
                fLocationIds[i] = pair.id;
                fLocations[i] = pair.value;
            }
        }

        /**
         * Replaces the entry table with this race's entries and clears all timings, but only when
         * the server returned at least one entry; a null or empty answer leaves both tables
         * untouched.
         */
        protected void LoadEntries(int raceId) {

            List<NameValuePair> paramList = new ArrayList<>();
            JSONHttpClient httpClient = new JSONHttpClient();
            paramList.add(new BasicNameValuePair("raceId", Integer.toString(raceId)));

            TimingsDBContract.Entry[] entries = httpClient.Get("https://timing-service.example/API/EntriesAPI",paramList,TimingsDBContract.Entry[].class);

            if(entries != null && entries.length > 0) {

                DbHelper dbHelper = new DbHelper(OverviewActivity.this);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                db.delete("entry", null, null);
                db.delete("timing", null, null);

                ContentValues values = new ContentValues();

                for (TimingsDBContract.Entry entry : entries) {
                    if(entry != null) {
                        // One ContentValues object is reused, so it is cleared before each row; a
                        // null description is stored as an empty string.
                        values.clear();
                        values.put("race_id", Integer.valueOf(raceId));
                        values.put("number", Integer.valueOf(entry.getNumber()));
                        values.put("description", entry.getDescription() != null ? entry.getDescription() : "");


                        // Insert the new row
                        db.insert("entry", null, values);
                    }
                }
                db.close();
            }
        }

        /**
         * Sets fTimeOffset to server time minus device time in milliseconds, rounded to whole
         * tenths by converting to tenths and multiplying by 100. If the server is 2.24 s ahead and
         * the conversion yields 22 tenths, the stored offset is 2200. A null reply leaves the
         * previous offset in place.
         */
        private void UpdateTimeOffset() {

            JSONHttpClient httpClient = new JSONHttpClient();

            String dateTime = httpClient.Get("https://timing-service.example/API/EntriesAPI/GetTime",null,String.class);
            if(dateTime == null) return;

            Date date1 = EditTimingActivity.fromDateTime(dateTime);

            Date date2 = new Date();

            // Offset between server and device clocks, rounded to tenths of a second
            fTimeOffset = date1.getTime() - date2.getTime();
            // The cast to int holds the difference only while it fits in an int, about 24.8 days
            // either way.
            fTimeOffset = TimingActivity.ConvertMillisecondsToTenths((int)fTimeOffset) * 100;
        }

        protected String doInBackground(String... params) {
            if(!IsValidVersion()) return null;

            int raceId = Integer.parseInt(params[0]);

            String password = params[1];

            // Locations come first because their request carries the password. On a security
            // error, entries and the offset are not touched and fRaceDetailsForRace keeps its old
            // value.
            LoadLocations(raceId,password);

            if(securityError)
                return null;

            LoadEntries(raceId);

            // Set even when no entries came back, since LoadEntries reports no result.
            fRaceDetailsForRace = raceId;

            UpdateTimeOffset();

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(OverviewActivity.this);
            progressDialog.setMessage("Loading race details. Please wait...");
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!AlertIfNotValidVersion()) return;

                    if(securityError) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Invalid Password. Please update the password and try again.", Toast.LENGTH_LONG);
                        toast.show();
                    }

                    // Rebuilt even after a security error, which shows the emptied list.
                    initializeSpinner(R.id.locationSpinner, fLocations, 0);
                }
            });


        }
    }

    /**
     * Id and name pair used while filtering fetched races and locations, before they are split
     * into parallel arrays.
     */
    class IntStringPair {
        public int id;
        public String value;
        public IntStringPair(int id, String value) {
            this.id = id;
            this.value = value;
        }
    }

    /**
     * Parses time with TimingActivity.StringToCal, adds offset milliseconds and formats the result
     * back. Returns null when the text cannot be parsed, which callers treat as a row to skip.
     * With offset 2200 a time moves 2.2 seconds later, and a negative offset moves it earlier.
     */
    public static String addOffsetToTime(String time, long offset) {

        String updatedTime = null;

        GregorianCalendar cal = TimingActivity.StringToCal(time);
        if (cal != null) {

            // offset is narrowed to int here. Calendar.add carries overflow into seconds, minutes
            // and higher fields, so 59.5 s plus 2200 ms becomes 1.7 s into the next minute.
            cal.add(Calendar.MILLISECOND, (int) offset);
            updatedTime = TimingActivity.CalToString(cal);

        }
        return updatedTime;
    }

    /**
     * Adds a server API version check for the network tasks: doInBackground calls IsValidVersion
     * first, and onPostExecute calls AlertIfNotValidVersion to turn the outcome into a toast.
     */
    abstract class VersionAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

        /**
         * fValidVersion starts true and fConnected false, so a task whose check never reached the
         * server reports a connection problem, not an outdated app.
         */
        private boolean fValidVersion = true;
        private boolean fConnected = false;

        /**
         * Fetches the server's version number, and a null reply counts as no connection. A
         * connected reply that differs from TimingsDBContract.API_VERSION marks the app out of
         * date. In both cases it returns false so the caller stops.
         */
        protected boolean IsValidVersion() {
            List<NameValuePair> paramList = new ArrayList<>();
            JSONHttpClient httpClient = new JSONHttpClient();

            Integer versionNumber = httpClient.Get("https://timing-service.example/API/VersionAPI", paramList, Integer.class);
            if(versionNumber == null) {
                fConnected = false;
                return false;
            }
            else fConnected = true;

            if(versionNumber == TimingsDBContract.API_VERSION)
                return true;
            else {
                fValidVersion = false;
                return false;
            }
        }

        /**
         * Returns true only when the last check connected and matched. Otherwise it shows one
         * toast, with the connection message first, and returns false so the caller skips its
         * result handling.
         */
        protected boolean AlertIfNotValidVersion() {
            if(!fConnected) {
                Toast toast = Toast.makeText(getApplicationContext(), "TalviTor app cannot connect to the internet. Please check your internet connection and try again.", Toast.LENGTH_LONG);
                toast.show();
                return false;
            }
            else if(!fValidVersion) {
                Toast toast = Toast.makeText(getApplicationContext(), "TalviTor app is out of date. Please update to the latest version and try again.", Toast.LENGTH_LONG);
                toast.show();

                return false;
            }
            return true;
        }
    }
}
