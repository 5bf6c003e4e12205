/*
 * Puts four NumberPicker wheels from an inflated layout into one widget that holds a time as hour,
 * minute, second and tenth. Each wheel starts at 0 with its own upper bound. setTime writes all
 * four wheels, and the getters read them back one by one, so no combined time value is ever built.
 */
package com.talvitor.TalviTor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.talvitor.TalviTor.R;

/**
 * Picks a time of day to the tenth of a second: hours 0-23, minutes, seconds and tenths.
 */
public class TimePicker extends LinearLayout {

    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private final NumberPicker mSecond;
    private final NumberPicker mTenth;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this layout makes the wheels its children, so the findViewById calls in
        // picker can find them. That is why inflation has to come first.
        LayoutInflater.from(context).inflate(R.layout.time_picker_widget, this, true);
        mHour = picker(R.id.hour, 23);
        mMinute = picker(R.id.minute, 59);
        mSecond = picker(R.id.seconds, 59);
        mTenth = picker(R.id.tenthSeconds, 9);
    }

    /**
     * Sets the wheel's range to 0 through maxValue, for example 0-9 for tenths.
     */
    private NumberPicker picker(int id, int maxValue) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        return picker;
    }

    public void setTime(int hourOfDay, int minute, int second, int tenth) {
        mHour.setValue(hourOfDay);
        mMinute.setValue(minute);
        mSecond.setValue(second);
        mTenth.setValue(tenth);
    }

    public int getHour() {
        return mHour.getValue();
    }

    public int getMinute() {
        return mMinute.getValue();
    }

    public int getSecond() {
        return mSecond.getValue();
    }

    public int getTenth() {
        return mTenth.getValue();
    }
}
