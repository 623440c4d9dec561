/*
 * Shows the platform date picker dialog, starting on a millisecond date from the arguments and
 * bounded by the min and max dates also read from there, then reports the chosen date to the
 * hosting activity. The activity becomes the listener in onAttach and is cleared in onDetach. A
 * date is reported only if it falls within the picker's own min and max.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.ui.SupportFragmentBase;

public class DirectionsRequestDatePickerFragment extends SupportFragmentBase implements DatePickerDialog.OnDateSetListener {

    private DirectionsRequestDatePickerListener listener;
    private long minDate;
    private long maxDate;

    public interface DirectionsRequestDatePickerListener {
        void onDateSelected(int year, int month, int day);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Bundle.getLong returns 0 for a missing key, so an absent "date", "mindate" or "maxdate"
        // reads as the epoch.
        long dateMillis = args.getLong("date");
        this.minDate = args.getLong("mindate");
        this.maxDate = args.getLong("maxdate");

        TimeHelper.CalendarDate calendarDate = TimeHelper.toCalendarDate(dateMillis);


        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, calendarDate.year, calendarDate.month, calendarDate.day) {
        };
        // These bounds limit what the user can scroll to, and onDateSet checks against the same
        // values read back from the picker.
        datePickerDialog.getDatePicker().setMinDate(minDate);
        datePickerDialog.getDatePicker().setMaxDate(maxDate);
        return datePickerDialog;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the listener interface; a failed cast is rethrown
            // with a message naming that activity.
            this.listener = (DirectionsRequestDatePickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DirectionsRequestDatePickerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month follows the picker's zero-based convention (0 is January) and is passed
        // unchanged to both the range check and the listener.
        if (TimeHelper.isDateInRange(view.getMinDate(), view.getMaxDate(), year, month, day)) {
            listener.onDateSelected(year, month, day);
        }
    }
}
