/*
 * Defines the app's SQLite schema through the SQLiteOpenHelper lifecycle: onCreate builds an entry
 * table and a timing table the first time the database is opened, and any version change drops
 * both tables and rebuilds them empty, so stored rows do not survive an upgrade.
 */
package com.talvitor.TalviTor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final String TAG = DbHelper.class.getSimpleName();

	public DbHelper(Context context) {
		super(context, TimingsDBContract.DB_NAME, null, TimingsDBContract.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format("create table %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s int, %s int, %s text)",
				"entry", "_id", "race_id", "number", "description"));
		// Each timing row is looked up by race_id, location_id and number together, while the time
		// is kept as text.
		db.execSQL(String.format("create table %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s int, %s int, %s int, %s text, %s text, %s int, %s int)",
				"timing", "_id", "race_id",
				"number", "location_id", "time",
				"notes", "uploaded", "number_order"));
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists entry");
        db.execSQL("drop table if exists timing");
        onCreate(db);
    }
}
