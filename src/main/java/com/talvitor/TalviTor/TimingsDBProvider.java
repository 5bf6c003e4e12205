/*
 * Serves the entry and timing tables through a ContentProvider whose two URI forms are the entry
 * collection and entry/<number>. A query left-joins entries to the timings of one location, so
 * untimed entries come back with null timing columns. An insert creates the entry row first if
 * that race and number have none, then adds the timing. Update and delete act only on the timing
 * table. Every change that touches rows notifies the URI it was called with, and query cursors
 * watch their query URI, so loaders can reload after changes.
 */
package com.talvitor.TalviTor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class TimingsDBProvider extends ContentProvider {

	private static final String TAG = "TimingsDBProvider";

	/**
	 * Maps the entry path to TIMINGS_DIR and entry/<digits> to TIMINGS_ITEM; any other URI yields
	 * NO_MATCH.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private DbHelper dbHelper;

	static {
		// all entries
		sURIMatcher.addURI(TimingsDBContract.AUTHORITY,
				TimingsDBContract.ENTRY_TABLE, TimingsDBContract.TIMINGS_DIR);

		// to get a particular timing = uri + '/#'

		sURIMatcher.addURI(TimingsDBContract.AUTHORITY,
				TimingsDBContract.ENTRY_TABLE + "/#",
				TimingsDBContract.TIMINGS_ITEM);
	}

	/**
	 * Creates only the helper; the database is opened on first use through getWritableDatabase or
	 * getReadableDatabase.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DbHelper(getContext());
		return true;
	}

	/**
	 * Returns the item or directory MIME type; an unknown URI throws IllegalArgumentException.
	 */
	@Override
	public String getType(Uri uri) {

		int match = sURIMatcher.match(uri);
		switch (match) {
		case TimingsDBContract.TIMINGS_ITEM:
			return TimingsDBContract.TIMINGS_TYPE_ITEM;
		case TimingsDBContract.TIMINGS_DIR:
			return TimingsDBContract.TIMINGS_TYPE_DIR;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}

	}

	/**
	 * Inserts a timing, creating its entry when needed. Only the collection URI is accepted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sURIMatcher.match(uri);

		switch (match) {

		case TimingsDBContract.TIMINGS_DIR:
			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}

		long newID;
		// number and race_id must be present. A missing key makes the unboxing or toString throw a
		// NullPointerException before anything is written.
		int number = values.getAsInteger(TimingsDBContract.TimingColumn.NUMBER);
		String race_id = values
				.getAsInteger(TimingsDBContract.TimingColumn.RACE_ID)
				.toString();

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues entryContentValues = TimingsDBContract
				.GetEntryContentValues(values);

		// Checks whether this race already has an entry with this bib number.
		String sql = "SELECT "
				+ TimingsDBContract.EntryColumn.NUMBER
				+ " from "
				+ TimingsDBContract.ENTRY_TABLE
				+ " where "
				+ TimingsDBContract.EntryColumn.RACE_ID
				+ " = ? AND "
				+ TimingsDBContract.EntryColumn.NUMBER + " =  ?";

		String[] args = new String[] { race_id, Integer.toString(number) };

		Cursor cursor = db.rawQuery(sql, args);
		// True when no entry row matched.
		boolean noEntry = !cursor.moveToFirst() || cursor.getCount() == 0;
		cursor.close();

		// Only a brand-new entry is written; an existing entry keeps its description.
		if (noEntry) {
			// a new entry takes the timing notes as its description
			if (values.containsKey(TimingsDBContract.TimingColumn.NOTES)) {
				entryContentValues.put(
						TimingsDBContract.EntryColumn.DESCRIPTION,
						values.getAsString(TimingsDBContract.TimingColumn.NOTES));
			}

			// With CONFLICT_IGNORE a conflicting row is skipped and -1 is returned. In that case
			// the call returns null and no timing is written.
			newID = db.insertWithOnConflict(TimingsDBContract.ENTRY_TABLE,
					null, entryContentValues, SQLiteDatabase.CONFLICT_IGNORE);

			if (newID == -1) {
				return null;
			}

		}

		ContentValues timingContentValues = TimingsDBContract
				.GetTimingContentValues(values);

		// The same -1 check applies to the timing row; nothing is notified in that case.
		newID = db.insertWithOnConflict(TimingsDBContract.TIMING_TABLE, null,
				timingContentValues, SQLiteDatabase.CONFLICT_IGNORE);

		if (newID == -1) {
			return null;
		}
		// The returned URI ends in the bib number, not the new row id, matching the number the
		// item form of update and delete expects. For example, number 12 gives entry/12.
		Uri nu = ContentUris.withAppendedId(uri,
				values.getAsLong(TimingsDBContract.TimingColumn.NUMBER));

		// Observers of the collection URI, such as the list loader, reload after the insert.
		getContext().getContentResolver().notifyChange(uri, null);

		return nu;
	}

	/**
	 * Updates timing rows. The item form narrows the update to the timing rows with that bib
	 * number; other selections are ANDed after it.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int updates = -1;

		int match = sURIMatcher.match(uri);
		switch (match) {
		case TimingsDBContract.TIMINGS_ITEM:
			long id = ContentUris.parseId(uri);
			// For example, entry/12 with selection "race_id=?" becomes "number=12 and ( race_id=?
			// )". There is no break, so the case falls through to the directory case's break.
			selection = TimingsDBContract.TimingColumn.NUMBER
					+ "="
					+ id
					+ (TextUtils.isEmpty(selection) ? "" : " and ( " + selection
							+ " )");

		case TimingsDBContract.TIMINGS_DIR:
			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}

		updates = dbHelper.getWritableDatabase().update(
				TimingsDBContract.TIMING_TABLE, values, selection, selectionArgs);
		// Observers are notified only if at least one row changed.
		if (updates > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return updates;
	}

	/**
	 * Deletes timing rows, narrowed by bib number in the item form in the same way as update.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deletes = -1;
		int match = sURIMatcher.match(uri);
		switch (match) {
		case TimingsDBContract.TIMINGS_ITEM:
			long id = ContentUris.parseId(uri);
			selection = TimingsDBContract.TimingColumn.NUMBER
					+ "="
					+ id
					+ (TextUtils.isEmpty(selection) ? "" : " and ( " + selection
							+ " )");

		case TimingsDBContract.TIMINGS_DIR:
			// Only the collection form can reach this with a null selection. The "1" makes
			// SQLiteDatabase.delete remove every timing row and still return how many rows it
			// removed.
			if (selection == null) {
				selection = "1";
			}

			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}

		// Entry rows are never deleted here, so an entry with no timing remains in the list as an
		// untimed row.
		deletes = dbHelper.getWritableDatabase().delete(
				TimingsDBContract.TIMING_TABLE, selection, selectionArgs);
		if (deletes > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return deletes;
	}

	/**
	 * Runs the joined entry and timing query. selectionArgs must hold at least one value, and its
	 * last value is the location id, or indexing it throws.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// the last selection argument is the location id used in the join
		String TABLES_JOIN = TimingsDBContract.ENTRY_TABLE
				+ " LEFT OUTER JOIN "
				+ TimingsDBContract.TIMING_TABLE + " ON "
				+ TimingsDBContract.ENTRY_TABLE + "."
				+ TimingsDBContract.EntryColumn.NUMBER + "="
				+ TimingsDBContract.TIMING_TABLE + "."
				+ TimingsDBContract.TimingColumn.NUMBER + " AND "
				+ TimingsDBContract.ENTRY_TABLE + "."
				+ TimingsDBContract.TimingColumn.RACE_ID + "="
				+ TimingsDBContract.TIMING_TABLE + "."
				+ TimingsDBContract.TimingColumn.RACE_ID
				+ " AND " + TimingsDBContract.TIMING_TABLE + "."
				+ TimingsDBContract.TimingColumn.LOCATION_ID + "="
				+ "CAST("
				+ DatabaseUtils.sqlEscapeString(selectionArgs[selectionArgs.length - 1])
				+ " AS INTEGER)";
		// Putting the location test in the ON clause keeps entries without a timing at this
		// location, with their timing columns null.
		qb.setTables(TABLES_JOIN);

		int match = sURIMatcher.match(uri);
		switch (match) {
		case TimingsDBContract.TIMINGS_ITEM:
			// The item form restricts to one bib number. SQLiteQueryBuilder ANDs this condition
			// with the caller's selection.
			qb.appendWhere(TimingsDBContract.ENTRY_TABLE + "."
					+ TimingsDBContract.EntryColumn.NUMBER + "="
					+ uri.getLastPathSegment());
			break;
		case TimingsDBContract.TIMINGS_DIR:
			break;
		default:
			throw new IllegalArgumentException("Illegal uri: " + uri);
		}

		String orderBy;
		// An empty sort order falls back to DEFAULT_SORT, which needs the fake_order alias in the
		// projection.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = TimingsDBContract.DEFAULT_SORT;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		
		// The cursor watches the query URI, so notifyChange calls from insert, update and delete
		// can reach loaders holding it.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

}
