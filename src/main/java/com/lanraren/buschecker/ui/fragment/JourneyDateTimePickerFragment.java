/*
 * Lets the user pick a journey date and time, and whether that time is a departure or an arrival,
 * then hands the result to the host activity's listener. The starting date and mode come from the
 * arguments. Time limits are recomputed from the clock whenever the mode, the day or the time
 * changes, so a time before the computed floor cannot be chosen on today's date. setDate is how a
 * date chosen elsewhere, such as in the date dialog this fragment opens, gets applied. Done copies
 * the picker's time into date before notifying, and listeners then read the public date and
 * journeyTimeMode fields.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestJourneyTimeModes;
import com.lanraren.buschecker.ui.agency.TabHighlightDrawables;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.resources.R;
import com.lanraren.ui.SupportFragmentBase;

import java.util.Date;

public class JourneyDateTimePickerFragment extends SupportFragmentBase implements TimePicker.OnTimeChangedListener {
    private static final String TAG = JourneyDateTimePickerFragment.class.getSimpleName();
    /**
     * Public so the listener can read the chosen values from the fragment passed to it.
     */
    public Date date;
    public DirectionsRequestJourneyTimeModes journeyTimeMode = DirectionsRequestJourneyTimeModes.DepartAfter;
    /**
     * Earliest and latest allowed moments in milliseconds (now, and thirty days from now),
     * refreshed by computeTimeLimits.
     */
    private long minDate;
    private long maxDate;
    /**
     * Earliest hour and minute allowed when the selected day is today.
     */
    private int minHour;
    private int minMinute;
    private TimePicker timePicker;
    private TextView dayLabel;
    /**
     * Set only by updateDayLabel; when true, onTimeChanged enforces the minimum time.
     */
    private boolean isToday;
    private ImageButton dayBackButton;
    private ImageButton dayForwardButton;
    private Button doneButton;
    private JourneyDateTimePickerFragment.JourneyDateTimePickerListener listener;

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("date and mode are required");
        }
        // -1 marks a missing date, so an argument of exactly -1 ms is rejected as well.
        long dateLong = args.getLong("date", -1);
        if (-1 == dateLong) {
            throw new IllegalArgumentException("date is a required agument");
        }
        date = new Date(dateLong);
        // Mode may be missing, in which case the default DepartAfter is kept.
        DirectionsRequestJourneyTimeModes mode = (DirectionsRequestJourneyTimeModes) args.getSerializable("mode");
        if (mode != null) {
            journeyTimeMode = mode;
        }
        // Limits depend on the mode, so they are computed only after the mode has been read.
        computeTimeLimits();
    }

    private void computeTimeLimits() {
        minDate = TimeHelper.currentTimeMillis();
        maxDate = TimeHelper.thirtyDaysFromNowMillis();
        // ArriveBy passes a 10-minute offset to the helper and DepartAfter passes 0; the resulting
        // hour and minute become the floor used for today.
        int addMinutes = 0;
        if (journeyTimeMode == DirectionsRequestJourneyTimeModes.ArriveBy) {
            addMinutes = 10;
        }
        TimeHelper.TimeOfDay dayAndTime = TimeHelper.timeOfDayAfterMinutes(minDate, addMinutes);
        minHour = dayAndTime.hour;
        minMinute = dayAndTime.minute;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.directions_request_date_time_picker_fragment, container,
                false);

        // Arguments are read before the tabs are set up, so the initial tab matches the requested
        // mode.
        readArguments();
        setupTabs(inflater, view, savedInstanceState);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker1);
        timePicker.setOnTimeChangedListener(this);

        Button cancelButton = (Button) view.findViewById(R.id.dateTimeCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                notifyCancelled();
            }
        });
        doneButton = (Button) view.findViewById(R.id.dateTimeDoneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing focus commits any value still being typed into the picker's fields
                // before they are read.
                timePicker.clearFocus();
                // Keeps the selected day and replaces only the hour and minute.
                date = TimeHelper.withTime(date, timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                notifyDone();
            }
        });
        Button nowButton = (Button) view.findViewById(R.id.dateTimeNowButton);
        nowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets to the current moment and refreshes the limits, then syncs the picker and
                // the label, which also reapplies the clamp for today.
                date = new Date();
                computeTimeLimits();
                updateTimePicker();
            }
        });


        dayLabel = (TextView) view.findViewById(R.id.dayTextView);
        dayLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePicker();
            }
        });

        dayForwardButton = (ImageButton) view.findViewById(R.id.dayForwardButton);
        dayForwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No bound is checked here; updateDayLabel disables this button on the last
                // allowed day and the back button on today.
                date = TimeHelper.tomorrow(date);
                updateDayLabel();
            }
        });
        dayBackButton = (ImageButton) view.findViewById(R.id.dayBackButton);
        dayBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                date = TimeHelper.yesterday(date);
                updateDayLabel();
            }
        });

        // First sync of the picker and the label; this is also where isToday is first set.
        updateTimePicker();

        return view;
    }

    private void updateTimePicker() {
        TimeHelper.setTimePickerTime(timePicker, date);
        updateDayLabel();
    }

    private void updateDayLabel() {
        // On today, going back is disabled and the shown time is clamped at once, since switching
        // to today can leave it before the floor; on other days, forward is disabled only on the
        // day of maxDate.
        if (TimeHelper.isToday(date)) {
            dayLabel.setText(getString(R.string.today));
            dayBackButton.setEnabled(false);
            dayForwardButton.setEnabled(true);
            isToday = true;
            onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());

        } else {
            dayLabel.setText(TimeHelper.formatDayAndDate(date, getActivity()));
            dayBackButton.setEnabled(true);
            isToday = false;
            boolean isMaxDay = TimeHelper.isSameDay(date, maxDate);
            dayForwardButton.setEnabled(!isMaxDay);
        }
    }

    private void showDatePicker() {

        // The date dialog receives the same bounds, so it cannot pick a day outside this
        // fragment's range.
        Bundle args = new Bundle();
        args.putLong("date", date.getTime());
        args.putLong("maxdate", maxDate);
        args.putLong("mindate", minDate);
        DirectionsRequestDatePickerFragment datePicker = new DirectionsRequestDatePickerFragment();
        datePicker.setArguments(args);
        // Shown through the activity's fragment manager; the dialog reports to the host activity,
        // not to this fragment.
        datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    private void setupTabs(LayoutInflater inflater, View view,
                           Bundle savedInstanceState) {
        TabHost tabHost = (TabHost) view.findViewById(R.id.tabHost);
        tabHost.setup();

        TabHost.TabSpec spec1 = tabHost.newTabSpec("DepartureTab")
                .setIndicator(createTabIndicator(inflater, getString(R.string.depart_at_tab)))
                .setContent(R.id.tab1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("ArrivalTab")
                .setIndicator(createTabIndicator(inflater, getString(R.string.arrive_by_tab)))
                .setContent(R.id.tab2);

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);

        // The initial tab is chosen before the change listener is set, so this selection does not
        // trigger it.
        tabHost.setCurrentTabByTag(DirectionsRequestJourneyTimeModes.DepartAfter == journeyTimeMode ? "DepartureTab" : "ArrivalTab");

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabName) {

                if ("DepartureTab".equals(tabName)) {
                    journeyTimeMode = DirectionsRequestJourneyTimeModes.DepartAfter;
                } else {
                    journeyTimeMode = DirectionsRequestJourneyTimeModes.ArriveBy;
                }
                // Switching mode changes the ten-minute offset, so the limits are recomputed and
                // the current time is checked against them again.
                computeTimeLimits();
                onTimeChanged(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute());

            }
        });
    }

    private View createTabIndicator(LayoutInflater inflater, String text) {
        View tabView = inflater.inflate(R.layout.fat_tab_layout, null);
        TextView textView = (TextView) tabView.findViewById(R.id.textView);
        textView.setText(text);
        // Each tab label gets a highlight drawable built from the theme's primary colour.
        textView.setBackgroundDrawable(TabHighlightDrawables.createTabHighlightDrawable(getActivity(), getActivity().getResources().getColor(R.color.theme_primary_color)));
        return tabView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Drops the title bar when the fragment is shown as a dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void notifyDone() {
        // The listener is null before attach and after detach, and in that case the notification
        // is not sent.
        if (listener != null) {
            this.listener.onDateTimeSelected(this);
        }
    }

    public void notifyCancelled() {
        if (listener != null) {
            this.listener.onDateTimeCancelled(this);
        }
    }

    public interface JourneyDateTimePickerListener {
        void onDateTimeSelected(JourneyDateTimePickerFragment dialog);

        void onDateTimeCancelled(JourneyDateTimePickerFragment dialog);
    }



    public void setDate(int year, int month, int day) {
        if (DebugFlags.enabled) {
            Log.i(TAG, "User set date to: " +day +"/" +month +"/" +year);
        }
        // Day, month and year replace the date's calendar day and the time is kept; the month is
        // passed exactly as received.
        this.date = TimeHelper.withDate(date,year,month,day);
        updateDayLabel();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            this.listener = (JourneyDateTimePickerFragment.JourneyDateTimePickerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement JourneyDateTimePickerListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onTimeChanged(android.widget.TimePicker timePicker, int hourOfDay, int minute) {
        // Only today is restricted, and the limits are recomputed on each change so the floor
        // moves with the clock. For example, at 09:30 in DepartAfter mode, picking 08:45 snaps to
        // 09:30, and picking 09:10 sets the minute to 30.
        if (isToday) {
            //early return
            computeTimeLimits();
            if (hourOfDay < minHour) {
                // Setting the picker here makes it fire this listener again for the new value.
                timePicker.setCurrentHour(minHour);
                timePicker.setCurrentMinute(minMinute);
                return;
            }
            if (hourOfDay == minHour && minute < minMinute) {
                timePicker.setCurrentMinute(minMinute);
                return;
            }
        }
    }
}
