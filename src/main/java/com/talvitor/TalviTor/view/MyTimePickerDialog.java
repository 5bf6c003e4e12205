/*
 * Builds an alert dialog around an inflated TimePicker and seeds the picker with the given hour,
 * minute, second and tenth. When the positive button is pressed, the picker's four values go to
 * the callback. The dialog is its own listener for the positive button. The negative button has no
 * listener, so it only dismisses the dialog and reports nothing.
 */
package com.talvitor.TalviTor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.talvitor.TalviTor.R;

/**
 * A dialog around TimePicker. Its time_set button hands the picked time to the listener; cancel
 * hands nothing. The picker always shows 24 hours.
 */
public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int second, int tenth);
    }

    private final OnTimeSetListener mCallback;
    private final TimePicker mTimePicker;

    public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                              int second, int tenth, boolean is24HourView) {
        super(context);
        mCallback = callBack;
        View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getText(R.string.time_set), this);
        // The cast picks the listener overload of setButton, because a bare null would be
        // ambiguous with the Message overload.
        setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);
        // The picker is looked up in the inflated view, which holds it from the moment of
        // inflation.
        mTimePicker = view.findViewById(R.id.timePicker);
        mTimePicker.setTime(hourOfDay, minute, second, tenth);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Takes in a value still being typed into a picker
        mTimePicker.clearFocus();
        // The callback is called without a null check, so the constructor must receive a listener.
        mCallback.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute(),
                mTimePicker.getSecond(), mTimePicker.getTenth());
    }
}
