/*
 * Colours the rows of a cursor-backed list: the row at the selected position is pink, rows marked
 * as populated are light sky blue, and all other rows are white. Callers set the selection and the
 * populated positions, and getView applies them each time a row is drawn.
 */
package com.talvitor.TalviTor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.TreeSet;

public class HighlightCursorAdapter extends SimpleCursorAdapter {
	private Context mContext;
	  private Context appContext;
	  private int layout;
	  private Cursor cr;
	  private final LayoutInflater inflater;
	  /**
	   * The colours are static, so every instance shares them and each construction reloads them.
	   */
	  private static int mNormalColour;
	  private static int mHighlightColour;
	  private static int mPopulatedColour;
	  /**
	   * -1 means no row is selected, since list positions start at 0.
	   */
	  private int selected_pos = -1; 
	  private TreeSet<Integer> mPopulatedRows;	
	  
	  @SuppressWarnings("deprecation")
	public HighlightCursorAdapter(Context context, int layout, Cursor c,String[] from, int[] to, int flags) {
	     super(context, layout, c, from, to,flags);
	     this.layout=layout;
	     this.mContext=context;
	     this.inflater=LayoutInflater.from(context);
	     this.cr=c;
	     mNormalColour = context.getResources().getColor(R.color.White);
		 mHighlightColour = context.getResources().getColor(R.color.Pink);
		 mPopulatedColour =  context.getResources().getColor(R.color.LightSkyBlue);
	     mPopulatedRows = new TreeSet<Integer>();
	 }
	 
	
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {

	    View view = super.getView(position, convertView, parent);
	 
	    // A background is set on every branch because convertView may be a recycled row still
	    // showing another position's colour.
	    if (position == selected_pos) {
	      view.setBackgroundColor(mHighlightColour);
	    } else if (mPopulatedRows.contains(position)) {
			view.setBackgroundColor(mPopulatedColour);
		} else {
	      view.setBackgroundColor(mNormalColour);
	    }

	    return view;
	 }

	/**
	 * Positions are list positions, not row ids, and a repeated position adds nothing. Rows
	 * already on screen keep their colour until they are drawn again.
	 */
	public void AddPopulated(int pPosition) {
		if (!mPopulatedRows.contains(pPosition)) {
			mPopulatedRows.add(pPosition);
		}	  
	}

	public void ClearPopulated() {
		mPopulatedRows.clear();
	}

	public void setSelectedPosition(int pos){
	  selected_pos = pos;
	}
	
	public int getSelectedPosition(){
	  return selected_pos;
	}
}
