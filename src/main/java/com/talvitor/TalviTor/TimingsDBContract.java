/*
 * Holds the names shared by the provider, the list fragment and the network code: the provider
 * authority and URIs, table and column names, column positions, the sort clause and the service
 * endpoints. GetEntryContentValues and GetTimingContentValues split one ContentValues into the
 * keys belonging to each table. The provider uses them so a single insert can write both the entry
 * row and the timing row. The nested classes with getters and setters are plain holders for an
 * entry, club, location, race and upload result.
 */
package com.talvitor.TalviTor;

import android.content.ContentValues;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class TimingsDBContract {

    /**
     * The provider's URI authority. CONTENT_URI is built from it, and the provider's UriMatcher
     * registers its paths under it.
     */
    public static final String AUTHORITY = "com.talvitor.TalviTor.TimingsDBProvider";
    public static final String WEBSITE_URL = "https://racetiming.example";

    public static final String DB_NAME = "timings.db";
    public static final int DB_VERSION = 7;
  
    /**
     * MIME types that the provider's getType returns for a single-entry URI and for the entry
     * collection.
     */
    public static final String TIMINGS_TYPE_ITEM = "vnd.android.cursor.item/vnd.com.talvitor.TalviTor.provider.timings";
    public static final String TIMINGS_TYPE_DIR = "vnd.android.cursor.dir/vnd.com.talvitor.TalviTor.provider.timings";

    /**
     * Match codes that the provider registers for the entry/# and entry paths and switches on in
     * each operation.
     */
    public static final int TIMINGS_ITEM = 1;
    public static final int TIMINGS_DIR = 2;

    /**
     * Collection URI for entries; appending a number gives the item form the provider matches as
     * entry/#.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/entry");

    public static final String ENTRY_TABLE = "entry";
    public static final String TIMING_TABLE = "timing";
    
    /**
     * Alias of the computed sort column. Untimed rows take their bib number, timed rows take their
     * recorded order.
     */
    public static final String FAKE_ORDER_FIELD = "fake_order";
    /**
     * Sorts by fake_order, then by timing time. For example, a row with order 3 comes before an
     * untimed entry numbered 7. The query's projection must define the fake_order alias, or SQLite
     * rejects the sort.
     */
    public static final String DEFAULT_SORT = "fake_order ASC, "+TIMING_TABLE+"."+TimingsDBContract.TimingColumn.TIME+" ASC";

    /**
     * Whitelists of the columns each table accepts. They are used to filter incoming values, and
     * their order matches the EntryColumnOffsets and TimingColumnOffsets positions.
     */
    public static final List<String> ALL_ENTRY_COLUMNS = Arrays.asList(EntryColumn.ID, EntryColumn.RACE_ID, EntryColumn.NUMBER, EntryColumn.DESCRIPTION);
    public static final List<String> ALL_TIMING_COLUMNS = Arrays.asList(TimingColumn.ID, TimingColumn.RACE_ID, TimingColumn.NUMBER, TimingColumn.LOCATION_ID, TimingColumn.TIME, TimingColumn.NOTES, TimingColumn.UPLOADED, TimingColumn.ORDER);

    public static final int API_VERSION = 5;

    /**
     * Keeps only the entry-table keys of the given values: _id, race_id, number and description.
     */
    public static ContentValues GetEntryContentValues(ContentValues original){
    	return GetMatchingContentValues(original, ALL_ENTRY_COLUMNS);
    }
    
    // Returns a copy of the values holding only the keys in the given list.
    private static ContentValues GetMatchingContentValues(ContentValues original, List<String> validKeyList){

    	// Iterates over the original's keys while removing from the copy, so the key set being
    	// walked never changes during the loop.
    	ContentValues filteredValues = new ContentValues(original);

    	for (String key : original.keySet()) {
    		if(!validKeyList.contains(key)) filteredValues.remove(key);
    	}
    	return filteredValues;
    }

    /**
     * Keeps only the timing-table keys. Because number and race_id are shared with the entry list,
     * both filtered sets carry them.
     */
    public static ContentValues GetTimingContentValues(ContentValues original){
    	
    	return GetMatchingContentValues(original, ALL_TIMING_COLUMNS);
    	
    }

    /**
     * Column names of the entry table; the provider's insert and join conditions are built from
     * them.
     */
    public class EntryColumn {

        public static final String ID = "_id";
        public static final String RACE_ID = "race_id";
        public static final String NUMBER = "number";
        public static final String DESCRIPTION = "description";

    }
    
    /**
     * Positions that follow ALL_ENTRY_COLUMNS, for reading a cursor projected in that order.
     */
    public class EntryColumnOffsets {

        public static final int ID = 0;
        public static final int RACE_ID = 1;
        public static final int NUMBER = 2;
        public static final int DESCRIPTION = 3;

    }

    /**
     * Holder for an entry's number and description. As a non-static inner class, an instance needs
     * an enclosing TimingsDBContract instance.
     */
    public class Entry {
        private int Number;
        private String Description;

        public int getNumber() {
            return Number;
        }

        public void setNumber(int number) {
            this.Number = number;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            this.Description = description;
        }
    }
    
    /**
     * Static holder for a club's id, name and email. It can be created without a contract
     * instance, either empty or fully filled.
     */
    public static class Clubs {
        private int ID;
        private String ClubName;
        private String Email;

        public Clubs(){
        	
        }
        
        public Clubs(int id, String clubName, String email){
        	this.ID = id;
            this.ClubName = clubName;
            this.Email = email;
        }
        
        public int getID() {
            return ID;
        }

        public void setID(int id) {
            this.ID = id;
        }
        
        public String getClubName() {
            return ClubName;
        }

        public void setClubName(String clubName) {
            this.ClubName = clubName;
        }
        
        public String getEmail() {
            return Email;
        }

        public void setEmail(String email) {
            this.Email = email;
        }
    }
    
    public class Location {
        private int ID;
        private String LocationName;

        public String getLocationName() {
            return LocationName;
        }

        public void setLocationName(String locationName) {
            this.LocationName = locationName;
        }
        
        public int getID() {
            return ID;
        }

        public void setID(int id) {
            this.ID = id;
        }
    }
        
    public class Race {
        private int ID;
        private String RaceName;

        public String getRaceName() {
            return RaceName;
        }

        public void setRaceName(String raceName) {
            this.RaceName = raceName;
        }
        
        public int getID() {
            return ID;
        }

        public void setID(int id) {
            this.ID = id;
        }
    }
        
    /**
     * Static holder for one uploaded result: time, bib number and notes.
     */
    public static class UploadResult {
        private String Time;
        private int Number;
        private String Notes;

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            this.Time = time;
        }
        
        public int getNumber() {
            return Number;
        }

        public void setNumber(int number) {
            this.Number = number;
        }
        
        public String getNotes() {
            return Notes;
        }

        public void setNotes(String notes) {
            this.Notes = notes;
        }
    }
        
    /**
     * Column names of the timing table. number, race_id and location_id tie a timing to an entry
     * and a location in the provider's join.
     */
    public class TimingColumn {

    	public static final String ID = "_id";
        public static final String RACE_ID = "race_id";
        public static final String NUMBER = "number";
        public static final String TIME = "time";
        public static final String NOTES = "notes";
        public static final String UPLOADED = "uploaded";
        public static final String LOCATION_ID = "location_id";
        /**
         * Recorded order of a timing. When it is NULL the row sorts by bib number through
         * fake_order, and the list fragment's filter also tests it.
         */
        public static final String ORDER = "number_order";
    }

    /**
     * Positions that follow ALL_TIMING_COLUMNS, for reading a cursor projected in that order.
     */
    public class TimingColumnOffsets {

    	public static final int ID = 0;
        public static final int RACE_ID = 1;
        public static final int NUMBER = 2;
        public static final int LOCATION_ID = 3;
        public static final int TIME = 4;
        public static final int NOTES = 5;
        public static final int UPLOADED = 6;
        public static final int ORDER = 7;

    }
    
    /**
     * Positions in the list fragment's joined projection. The fake_order column at index 5 has no
     * constant here.
     */
    public class JointQueryColumnOffsets {

    	public static final int ID = 0;
        public static final int NUMBER = 1;
        public static final int DESCRIPTION = 2;
        public static final int TIME = 3;
        public static final int NOTES = 4;

    }
    
    /**
     * Endpoints of the entries service. Each ServiceUrl class pairs a shared base address with the
     * full address of one API.
     */
    public class EntriesServiceUrl {
        public static final String REST_SERVICE_URL = "https://racetiming.example/API/";
        public static final String ENTRIES = "https://racetiming.example/API/EntriesAPI";
        public static final String GETTIME = "https://racetiming.example/API/EntriesAPI/GetTime";
    }
    
    public class ClubsServiceUrl {
        public static final String REST_SERVICE_URL = "https://racetiming.example/API/";
        public static final String CLUBS = "https://racetiming.example/API/ClubsAPI";
    }
    
    public class RacesServiceUrl {
        public static final String REST_SERVICE_URL = "https://racetiming.example/API/";
        public static final String RACES = "https://racetiming.example/API/RacesAPI";
    }
    
    public class UploadResultsServiceUrl {
        public static final String REST_SERVICE_URL = "https://racetiming.example/API/";
        public static final String UPLOAD_RESULTS = "https://racetiming.example/API/UploadResultsAPI";
    }
        
    public class LocationServiceUrl {
        public static final String REST_SERVICE_URL = "https://racetiming.example/API/";
        public static final String LOCATIONS = "https://racetiming.example/API/LocationsAPI";
    }
    
    public class VersionServiceUrl {
        public static final String REST_SERVICE_URL = "https://racetiming.example/API/";
        public static final String VERSION = "https://racetiming.example/API/VersionAPI";
    }
}
