package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;
import com.welmelor.service.R;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView's TimePickerView: the layout's year, month, day, hour, min and
 * second wheels, starting at now (those the type leaves out are hidden and stay out of the date,
 * so a date-only picker reports midnight); returnData() reports the chosen date to the listener.
 */
public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final WheelView[] mWheels = new WheelView[FIELDS.length];

    public TimePickerView(Context context, int layoutRes, CustomListener customListener,
                          boolean outSideCancelable, boolean[] type, OnTimeSelectListener listener) {
        super(context, layoutRes, customListener, outSideCancelable);
        mListener = listener;
        mType = type;
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min, R.id.second};
        Calendar now = Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            // Months show from 1, as people count them.
            int shift = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            mWheels[i] = mContentView.findViewById(ids[i]);
            mWheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
            mWheels[i].setMinValue(i == 0 ? 1900 : now.getActualMinimum(FIELDS[i]) + shift);
            mWheels[i].setMaxValue(i == 0 ? 2100 : now.getActualMaximum(FIELDS[i]) + shift);
            mWheels[i].setValue(now.get(FIELDS[i]) + shift);
        }
        // The day wheel holds as many days as the chosen month has.
        NumberPicker.OnValueChangeListener fitDays = (picker, oldVal, newVal) ->
                mWheels[2].setMaxValue(chosen(false).getActualMaximum(Calendar.DAY_OF_MONTH));
        mWheels[0].setOnValueChangedListener(fitDays);
        mWheels[1].setOnValueChangedListener(fitDays);
    }

    /** The wheels' date; on the first of the month unless withDay. */
    private Calendar chosen(boolean withDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        for (int i = 0; i < FIELDS.length; i++) {
            if (mType[i]) {
                calendar.set(FIELDS[i], FIELDS[i] == Calendar.MONTH ? mWheels[i].getValue() - 1 : mWheels[i].getValue());
            }
        }
        if (!withDay) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar;
    }

    public void returnData() {
        mListener.onTimeSelect(chosen(true).getTime(), mContentView);
    }
}
