/*
 * Shows every entry of the host activity's race as a list, joined with its timing at the host's
 * location, and lets the user pick or edit a row. A CursorLoader queries the provider, and
 * onLoadFinished hands the cursor to a HighlightCursorAdapter. It then posts one pass that marks
 * the timed rows and another that scrolls to the bib number held in fNumber. A tap copies a row's
 * number and notes into the activity's edit fields and highlights it. A long press opens
 * EditTimingActivity for that row. The host must be a TimingActivity, because the loader and the
 * long-press handler read its race and location fields.
 */
package com.talvitor.TalviTor;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class TimingFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Cursor column names handed to the adapter together with the TO view ids, which are listed in
	 * the same order.
	 */
	private static final String[] FROM = { TimingsDBContract.EntryColumn.NUMBER,
			TimingsDBContract.EntryColumn.DESCRIPTION,
			TimingsDBContract.TimingColumn.TIME,
			TimingsDBContract.TimingColumn.NOTES,
			TimingsDBContract.FAKE_ORDER_FIELD };

	private static final int TO[] = { R.id.list_item_text_number,
			R.id.list_item_text_description, R.id.list_item_text_time,
			R.id.list_item_text_notes };

	/**
	 * Only this id is served; onCreateLoader returns null for any other.
	 */
	private static final int LOADER_ID = 42;
	private static final String TAG = "TimingFragment";

	private HighlightCursorAdapter mAdapter;
	private ListView mListView;

	/**
	 * Bib number that every finished load scrolls to. It starts at "1" until setCurrentNumber
	 * changes it.
	 */
	private String fNumber = "1";
	
	/**
	 * Wires the click handlers, creates the adapter and starts the loader. The handlers read
	 * mAdapter, which is assigned after they are set, but they only run on user input, so the
	 * adapter exists by then.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Long press opens the edit screen for the pressed row, passing its number, time and notes
		// together with the host's race and location.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {

				String number, time, notes;
				// Moves the adapter's own cursor to the pressed row. The offsets index the
				// projection built in onCreateLoader, not the table layout.
				Cursor cursor = mAdapter.getCursor();
				cursor.moveToPosition(position);
				number = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.NUMBER);
				time = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.TIME);
				notes = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.NOTES);

				// The cast fails unless the host is a TimingActivity, whose race and location
				// fields are copied into the intent.
				TimingActivity activity = (TimingActivity) getActivity();
				Intent intent = new Intent(getActivity(), EditTimingActivity.class);
				intent.putExtra(TimingsDBContract.EntryColumn.ID, number);
				intent.putExtra(TimingsDBContract.EntryColumn.NUMBER, number);
				intent.putExtra(TimingsDBContract.TimingColumn.TIME, time);
				intent.putExtra(TimingsDBContract.EntryColumn.DESCRIPTION, notes);

				intent.putExtra("RaceId", activity.fRaceId);
				intent.putExtra("LocationId", activity.fLocationId);
				intent.putExtra("Race", activity.fRace);
				intent.putExtra("Location", activity.fLocation);
				startActivity(intent);

				// Returning true consumes the long press, so the plain click handler does not also
				// run for it.
				return true;
			}

		});

		// A tap copies the row's number and notes into the activity's number and notes fields and
		// moves the highlight to that row.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String number, time, notes;
				Cursor cursor = mAdapter.getCursor();
				cursor.moveToPosition(position);
				number = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.NUMBER);
				time = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.TIME);
				notes = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.NOTES);

				EditText numberEditText = getActivity()
						.findViewById(R.id.numberEditText);

				numberEditText.setText(number);

				EditText notesEditText = getActivity()
						.findViewById(R.id.notesEditText);

				notesEditText.setText(notes);

				// Records the selection in the adapter; notifyDataSetChanged redraws the visible
				// rows so the highlight follows the tap.
				mAdapter.setSelectedPosition(position);
				mAdapter.notifyDataSetChanged();

			}
		});

		// The adapter starts without a cursor. The loader supplies one through onLoadFinished.
		int layout = R.layout.timings_list_item;
		mAdapter = new HighlightCursorAdapter(getActivity(), layout, null,
				FROM, TO, 0);
		mListView = getListView();

		setListAdapter(mAdapter);

		// Prepare the loader. Either re-connect with an
		// existing one,
		// or start a new one.
		getLoaderManager().initLoader(LOADER_ID, null, this);
		
		// Posted, so it runs against whatever cursor the adapter holds when the list view
		// processes the runnable.
		setPopulated();

	}
	
	/**
	 * Only stores the number; the scroll happens on the next load or on an explicit
	 * scrollToPositionByNumber call.
	 */
	public void setCurrentNumber(String value){
		fNumber = value;
	}
	
	public void scrollToPositionByNumber(){
		scrollToPositionByNumber(fNumber);
	}
	
	/**
	 * Adds the first row whose bib number equals numberToFind to the marked set and leaves the
	 * existing marks in place. If no row matches, nothing changes.
	 */
	public void setPopulated(String numberToFind){
		
		getListView().post(new Runnable(){

			public void run(){
				Cursor cursor = mAdapter.getCursor();
				for (int i = 0; i < mAdapter.getCount(); i++) {
					cursor.moveToPosition(i);
					String mStringToWatchFor = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.NUMBER);

					if (mStringToWatchFor.equals(numberToFind)) {
						mAdapter.AddPopulated(i);
						mAdapter.notifyDataSetChanged();
						break;
					}	
				}
			}
		});
	}
	
	/**
	 * Marks exactly the rows that have a non-empty time. Untimed entries come back with
	 * a null time from the outer join.
	 */
	private void setPopulated(){
		
		// Clears the marks before rescanning, so a row that lost its time after a reload is
		// unmarked. For example, times in rows 0 and 2 of three rows leave exactly 0 and 2 marked.
		getListView().post(new Runnable(){

			public void run(){
				Cursor cursor = mAdapter.getCursor();
				mAdapter.ClearPopulated();
				for (int i = 0; i < mAdapter.getCount(); i++) {
					cursor.moveToPosition(i);
					String mStringToWatchFor = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.TIME);

					if (mStringToWatchFor != null && !mStringToWatchFor.isEmpty()) {
						mAdapter.AddPopulated(i);	
					}	
				}
				// One redraw after the whole scan instead of one per marked row.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Selects the first row whose number column equals numberToFind, which brings it into view. It
	 * is posted so it runs after the list has taken the current cursor.
	 */
	private void scrollToPositionByNumber(final String numberToFind) {

		getListView().post(new Runnable() {

			public void run() {

				Cursor cursor = mAdapter.getCursor();
				for (int i = 0; i < mAdapter.getCount(); i++) {
					cursor.moveToPosition(i);
					String mStringToWatchFor = cursor.getString(TimingsDBContract.JointQueryColumnOffsets.NUMBER);

					if (mStringToWatchFor.equals(numberToFind)) {
						// The loop stops at the first match, so duplicate numbers scroll to the
						// earliest row, and a missing number leaves the scroll position unchanged.
						getListView().setSelection(i);
						break;
					}

				}

			}
		});
	}

	/**
	 * Builds the joined entry and timing query for the host's race and location.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id != LOADER_ID)
			return null;

		// The order here defines JointQueryColumnOffsets: _id 0, number 1, description 2, time 3,
		// notes 4, then fake_order 5. Reordering it breaks every cursor read above. entry._id is
		// aliased to _id because a CursorAdapter requires a column of that name.
		String[] projection = new String[] {
				TimingsDBContract.ENTRY_TABLE + "."
						+ TimingsDBContract.EntryColumn.ID + " as _id",
				TimingsDBContract.ENTRY_TABLE + "."
						+ TimingsDBContract.EntryColumn.NUMBER,
				TimingsDBContract.ENTRY_TABLE + "."
						+ TimingsDBContract.EntryColumn.DESCRIPTION,
				TimingsDBContract.TIMING_TABLE + "."
						+ TimingsDBContract.TimingColumn.TIME,
				TimingsDBContract.TIMING_TABLE + "."
						+ TimingsDBContract.TimingColumn.NOTES,
				"CASE WHEN ("
						+ TimingsDBContract.TIMING_TABLE
						+ "."
						+ TimingsDBContract.TimingColumn.ORDER
						+ " IS NULL) THEN "
						+ TimingsDBContract.ENTRY_TABLE
						+ "."
						+ TimingsDBContract.EntryColumn.NUMBER
						+ " ELSE "
						+ TimingsDBContract.TIMING_TABLE
						+ "."
						+ TimingsDBContract.TimingColumn.ORDER
						+ " END AS "
						+ TimingsDBContract.FAKE_ORDER_FIELD };

		 // Keeps rows of this race that either have a timing at this location or none at all.
		 // Among them it keeps rows that have an order or a positive bib number. For example, an
		 // untimed entry with number 0 is hidden, while a timed one with number 0 is shown.
		 String selection = "entry.race_id=? AND "
				 + "(timing.location_id=? OR timing.location_id IS NULL) "
				 + "AND "
				 + "(timing." + TimingsDBContract.TimingColumn.ORDER
				 + " IS NOT NULL "
				 + "OR entry."+TimingsDBContract.EntryColumn.NUMBER+" > 0)";
		
		TimingActivity timingActivity = (TimingActivity) getActivity();
		// Order matters: the provider reads the last argument as the location id for its join
		// condition, so the location id must stay last.
		String[] selectionArgs = new String[] {
				Integer.toString(timingActivity.fRaceId),
				Integer.toString(timingActivity.fLocationId)
				};

		// Sorts by fake_order, which needs the alias defined in the projection above.
		String sortOrder = TimingsDBContract.DEFAULT_SORT;

		return new CursorLoader(getActivity(), TimingsDBContract.CONTENT_URI, projection,
				selection, selectionArgs, sortOrder);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor hands over the new cursor without closing the old one, which the loader still
		// owns.
		mAdapter.swapCursor(data);
		// Both calls post to the list view, so they run after the new cursor is in place. The marks
		// go first: their notifyDataSetChanged would otherwise undo the scroll in touch mode.
		setPopulated();
		scrollToPositionByNumber(fNumber);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases the cursor, so the list no
		// longer reads from it.
		mAdapter.swapCursor(null);
	}

}
