/*
 * Static helpers for time values. They cover current and offset timestamps, display formatting of
 * dates, times, UTC offsets and durations, calendar arithmetic on Date, and same-day checks.
 * Calendar and Time work uses the device's default time zone and locale, except formatIso8601,
 * which formats in UTC. CalendarDate and TimeOfDay hold the fields split out of a timestamp.
 */
package com.lanraren.buschecker.markers;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.TimePicker;

import com.lanraren.common.R;
import com.lanraren.buschecker.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeHelper {

    public static long currentTimeMillis() {
        return new Date().getTime();
    }

    public static long thirtyDaysFromNowMillis() {
        // Adds 30 calendar days in the default zone, so across a daylight saving change the result
        // is not exactly 30 times 24 hours later.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 30);
        return c.getTime().getTime();
    }

    public static long currentCalendarMillis() {
        return offsetMillisFromNow(0);
    }

    /**
     * Taking an int limits the offset to about plus or minus 24.8 days.
     */
    public static long offsetMillisFromNow(int milliseconds) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, milliseconds);
        return c.getTimeInMillis();
    }

    /**
     * The argument is in minutes; zero gives an empty string, and any non-zero value starts with
     * its sign, so -90 gives "-" followed by "1" and the hour_abbrev string, then "30" and the
     * minute_abbrev string.
     */
    public static String formatUtcOffset(int minutes) {

        StringBuilder sb = new StringBuilder();

        if (0 != minutes) {
            sb.append(minutes < 0 ? "-" : "+");
            minutes = Math.abs(minutes);
            int hours = minutes / 60;

            // Whole hours first, then the leftover minutes.
            minutes = minutes % 60;
            // When there are hours, a space always follows them, so -60 gives "-1", a space,
            // hour_abbrev and a trailing space.
            if (hours > 0) {
                sb.append(String.valueOf(hours)).append(" ").append(MyApplication.instance.getString(R.string.hour_abbrev));
                sb.append(" ");
            }

            if (minutes > 0) {
                sb.append(String.valueOf(minutes)).append(" ").append(MyApplication.instance.getString(R.string.minute_abbrev));
            }
        }

        return sb.toString();
    }

    public static Date getDateExtra(Intent intent, String name) {
        Date result = null;

        if (null != intent) {
            // Treats -1 as "no extra", so a stored value of exactly -1 ms also gives null.
            long ms = intent.getLongExtra(name, -1);
            if (-1 != ms) {
                result = new Date(ms);
            }
        }

        return result;
    }

    public static String formatIso8601(Date date) {

        String result = "";

        if (null != date) {
            // The Z pattern gives the offset without a colon, so with the UTC zone the text always
            // ends in +0000.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = df.format(date);
        }

        return result;
    }

    public static String formatDate(Date date) {

        String result = "";

        if (null != date) {
            // Uses the default date style and locale.
            java.text.DateFormat df = SimpleDateFormat.getDateInstance();
            result = df.format(date);
        }

        return result;
    }

    public static String formatTime(Date date, Context context) {

        String result = "";

        if (null != date) {
            String format = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
            java.text.DateFormat df = new SimpleDateFormat(format);
            result = df.format(date);
        }

        return result;
    }

    public static String formatDateOrTime(Date date, boolean formatFullDate, Context context) {

        String result = "";

        if (null != date) {
            // Dates that fall on today show only the time unless formatFullDate is set; all other
            // dates show a numeric date with the year and the time.
            if (!formatFullDate && TimeHelper.isToday(date)) {
                result = TimeHelper.formatTime(date, context);
            } else {
                result = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_NUMERIC_DATE);
            }
        }

        return result;
    }

    public static String formatDuration(Context context, Long seconds) {

        StringBuilder sb = new StringBuilder();

        // Null or zero gives an empty string, and under 60 seconds gives "0" with minutes_abbrev.
        // For example, 5400 s is 90 minutes, so it stays in minutes. 7260 s is 121 minutes, which
        // gives "2", hours_abbrev, "1" and minute_abbrev.
        if (null != seconds && 0 != seconds) {
            long totalMinutes = seconds / 60;
            long minutes = totalMinutes % 60;
            long hours = totalMinutes / 60;
            // Durations up to 99 minutes are shown in minutes only; 100 minutes becomes 1 hour and
            // 40 minutes.
            if (totalMinutes > 99) {
                sb.append(hours).append(" ");
                if (hours > 1) {
                    sb.append(context.getString(R.string.hours_abbrev));
                } else {
                    sb.append(context.getString(R.string.hour_abbrev));
                }
                if (0 != minutes) {
                    sb.append(" ");
                    appendMinutes(context, sb, minutes);
                }
            } else {
                appendMinutes(context, sb, totalMinutes);
            }
        }

        return sb.toString();
    }

    private static void appendMinutes(Context context, StringBuilder sb, long minutes) {
        sb.append(minutes).append(" ");
        // Only exactly 1 uses the singular form, so 0 uses minutes_abbrev.
        if (minutes == 1) {
            sb.append(context.getString(R.string.minute_abbrev));
        } else {
            sb.append(context.getString(R.string.minutes_abbrev));
        }
    }


    /**
     * month holds Calendar.MONTH, so it is zero-based, with January as 0.
     */
    public static class CalendarDate {

        public final int day;
        public final int month;
        public final int year;

        public CalendarDate(int day, int month, int year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }

    }

    /**
     * hour is on the 0 to 23 clock.
     */
    public static class TimeOfDay {

        public final int hour;
        public final int minute;
        public final int second;

        public TimeOfDay(int hour, int minute, int second) {
            this.hour = hour;
            this.minute = minute;
            this.second = second;
        }
    }

    public static boolean isToday(Date date) {
        return DateUtils.isToday(date.getTime());
    }

    public static long minutesUntil(Date date) {
        Date today = new Date();
        long diff = date.getTime() - today.getTime();
        // toMinutes truncates toward zero, so a date 90 s ahead gives 1, one 90 s ago gives -1,
        // and anything under a minute either way gives 0.
        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }

    public static Date tomorrow(Date from) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    public static Date yesterday(Date from) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.add(Calendar.DATE, -1);
        return c.getTime();
    }

    /**
     * month is zero-based, and the time of day is kept from `from`. Calendar is lenient by
     * default, so day 31 with month 3 (April) rolls over to May 1.
     */
    public static Date withDate(Date from, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        return c.getTime();
    }

    /**
     * Seconds and milliseconds are kept from `from`.
     */
    public static Date withTime(Date from, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTime();
    }

    public static void setTimePickerTime(TimePicker timePicker, Date time) {
        Calendar c = Calendar.getInstance();
        c.setTime(time);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        timePicker.setIs24HourView(DateFormat.is24HourFormat(timePicker.getContext()));
    }

    public static String formatDayAndDate(Date date, Context context) {

        SimpleDateFormat sdfDayOfWeek = new SimpleDateFormat("EEE", Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        sb.append(sdfDayOfWeek.format(date));
        sb.append(", ");
        sb.append(DateFormat.getDateFormat(context).format(date));

        return sb.toString();
    }

    public static CalendarDate toCalendarDate(long millis) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new CalendarDate(
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.MONTH),
                c.get(Calendar.YEAR));
    }

    public static TimeOfDay timeOfDayAfterMinutes(long millis, int minutes) {

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.add(Calendar.MINUTE, minutes);
        return new TimeOfDay(
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    public static boolean isDateInRange(long rangeStartMillis, long rangeEndMillis,
                                        int year, int month, int day) {
        // This gives midnight of the day in the default zone. Midnight of the range's start day
        // falls before rangeStartMillis whenever the range starts later that day, so the same-day
        // checks are needed to count the start and end days as inside the range.
        long compareDate = new GregorianCalendar(year, month, day).getTimeInMillis();
        return isSameDay(compareDate, rangeStartMillis) ||
                isSameDay(compareDate, rangeEndMillis) ||
                (compareDate >= rangeStartMillis && compareDate <= rangeEndMillis);
    }

    public static boolean isSameDay(Date compareTo, long dayMillis) {
        return isSameDay(compareTo.getTime(), dayMillis);
    }

    /**
     * Compares year, month and day of month in the default zone. The fields for dayMillis are
     * copied to locals first, because the same Time object is then reset to compareTo.
     */
    public static boolean isSameDay(long compareTo, long dayMillis) {
        Time a = new Time();
        a.set(dayMillis);

        int y = a.year;
        int m = a.month;
        int d = a.monthDay;
        a.set(compareTo);

        return y == a.year && m == a.month && d == a.monthDay;
    }

}
