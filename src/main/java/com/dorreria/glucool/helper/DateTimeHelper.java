package com.dorreria.glucool.helper;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.dorreria.glucool.common.Constants;
import com.dorreria.glucool.lite.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers convert between Time, SQL text and epoch milliseconds. Instance methods format
 * dates against the moment the instance was created and need a Context for resources.
 */
public class DateTimeHelper {
    private static long DAY_IN_MILLIS = 86400000L;
    private static long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;
    /**
     * Fixed lengths: a month is always 30 days and a year 365 days, so the past-year window is
     * 31,536,000,000 ms regardless of leap years.
     */
    private static long MONTH_IN_MILLIS = 30 * DAY_IN_MILLIS;
    private static long YEAR_IN_MILLIS = 365 * DAY_IN_MILLIS;

    /**
     * These Time objects are static and shared by every instance, and each constructor resets
     * them. getNow, getToday and getYesterday return the shared objects themselves, so changing
     * one changes what every instance sees.
     */
    private static Time now = new Time();
    private static Time today = new Time();
    private static Time yesterday = new Time();
    private long millisNow;
    private long millisLastWeek;
    private long millisLastMonth;
    private long millisLastYear;
    private Context context;

    public DateTimeHelper(Context context) {
        this.context = context;

        now.setToNow();

        // This three-argument set makes an all-day date with the time at 00:00:00.
        today.set(now.monthDay, now.month, now.year);
        // Exactly 24 hours before now, not midnight of the previous day; isSameDay then compares
        // only its year, month and day.
        yesterday.set(now.toMillis(false) - DAY_IN_MILLIS);

        // The window bounds are fixed at construction; a long-lived instance keeps comparing
        // against that moment, not the current clock.
        millisNow = now.toMillis(false);
        millisLastWeek = millisNow - WEEK_IN_MILLIS;
        millisLastMonth = millisNow - MONTH_IN_MILLIS;
        millisLastYear = millisNow - YEAR_IN_MILLIS;
    }

    /**
     * @param datetime The datetime to format.
     * @return A string version of the Time object passed in, with its date and time.
     */
    public String formatDateTime(Time datetime) {
        long millis = datetime.toMillis(false);

        String date = formatDate(datetime);
        String time = DateUtils.formatDateTime(context, millis,
                DateUtils.FORMAT_SHOW_TIME);

        // The datetime resource receives the date first and the time second as its two format
        // arguments.
        return String.format(
                context.getString(R.string.datetime), date, time);
    }

    /**
     * @param datetime
     * @param formatToday
     * @return A string version of the datetime passed in, using the short date format.
     */
    public String formatShortDateTime(Time datetime, boolean formatToday) {
        String date = formatShortDate(datetime, formatToday);
        String time = formatTime(datetime);

        return String.format(
                context.getString(R.string.datetime), date, time);
    }

    /**
     * @param datetime
     * @param formatToday
     * @return String format of the date portion of the datetime given.
     */
    public String formatShortDate(Time datetime, boolean formatToday) {
        String date = "";

        // The today and yesterday labels appear only when formatToday is true; otherwise the short
        // date format is always used.
        if (formatToday && isSameDay(datetime, now)) {
            date = (String) context.getText(R.string.today);
        } else if (formatToday && isSameDay(datetime, yesterday)) {
            date = (String) context.getText(R.string.yesterday);
        } else {
            date = DateFormat.format(context.getText(
                    R.string.shortDateFormat).toString(), datetime.toMillis(false)).toString();
        }

        return date;
    }

    /**
     * Formats the time portion of the datetime given, uses a time format (AM/PM vs. 24 hour)
     * based on the user's preferences.
     *
     * @param datetime Datetime to be formatted.
     * @return The formatted time portion.
     */
    public String formatTime(Time datetime) {
        return DateUtils.formatDateTime(context, datetime.toMillis(false),
                DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Formats the date given.  It will define the date as "TODAY" or "YESTERDAY"
     * if the date matches the current date or previous. Otherwise, it uses the date format
     * for dates in the current year and the short date format for other years.
     *
     * @param datetime
     * @return A string version of the datetime passed in
     */
    public String formatDate(Time datetime) {
        String date = null;

        if (isSameDay(datetime, now)) {
            date = (String) context.getText(R.string.today);
        } else if (isSameDay(datetime, yesterday)) {
            date = (String) context.getText(R.string.yesterday);
        } else if (isCurrentYear(datetime)) {
            date = (String) DateFormat.format(context.getText(R.string.dateFormat).toString(),
                    datetime.toMillis(false));
        } else {
            // Today and yesterday are already excluded above, so passing true here always falls
            // through to the short date format.
            date = formatShortDate(datetime, true);
        }

        return date;
    }

    /**
     * Checks to see if two Time values are on the same day
     *
     * @param time1
     * @param time2
     * @return True if the day, month and year are the same for the given dates.
     */
    public static boolean isSameDay(Time time1, Time time2) {
        boolean isSameDay = false;
        if (time1 != null && time2 != null) {
            boolean sameYear = time1.year == time2.year;
            boolean sameMonth = time1.month == time2.month;
            boolean sameDay = (time1.monthDay == time2.monthDay);

            isSameDay = (sameYear && sameMonth && sameDay);
        }
        return isSameDay;
    }

    /**
     * This is a method to format hour and minute values to a string based on the
     * hour format the user is using (AM/PM vs. 24 hour).
     *
     * @param hour   Hour of the day between 0 and 23
     * @param minute Minute of the hour between 0 and 59
     * @return A string version of the hour and minute information given
     */
    public String formatHourMinute(int hour, int minute) {
        Time time = new Time();
        // Only hour and minute matter; the fixed date just gives toMillis a valid day to convert.
        time.set(0, minute, hour, 1, 0, 2010);

        return this.formatTime(time);
    }

    /**
     * Checks to see if the datetime given occurred within the last week
     *
     * @param datetime Datetime to check
     * @return True if the datetime given occurred within the last week.
     */
    public boolean isInPastWeek(Time datetime) {
        long millis = datetime.toMillis(false);
        // Both ends are inclusive, and times after the construction moment are never counted as
        // within the past week.
        return (millis <= millisNow && millis >= millisLastWeek);
    }

    /**
     * Checks to see if the datetime given occurred within the last month
     *
     * @param datetime Datetime to check
     * @return True if the datetime given occurred within the last month.
     */
    public boolean isInPastMonth(Time datetime) {
        long millis = datetime.toMillis(false);
        return (millis <= millisNow && millis >= millisLastMonth);
    }

    /**
     * Checks to see if the datetime given occurred within the last year
     *
     * @param datetime Datetime to check
     * @return True if the datetime given occurred within the last year.
     */
    public boolean isInPastYear(Time datetime) {
        long millis = datetime.toMillis(false);
        return (millis <= millisNow && millis >= millisLastYear);
    }

    /**
     * @param time1
     * @param time2
     * @return The number of days between time 1 and time2
     */
    public static int getDifferenceInDays(Time time1, Time time2) {
        long millis1 = time1.toMillis(false);
        long millis2 = time2.toMillis(false);

        // The difference is rounded to whole days, e.g. 36 hours gives 1.5, rounded to 2; minus 36
        // hours gives -1.5, which Math.round turns into -1. The result is negative when time2 is
        // before time1.
        double difference = (double) (millis2 - millis1) / (double) (DAY_IN_MILLIS);

        return (int) Math.round(difference);
    }

    /**
     * @param date
     * @return The epoch time in milliseconds, or 0 if the date is null
     */
    public static Long toJSONDatetimeString(Time date) {
        Long returnLong;
        if (date == null) {
            returnLong = 0L;
        } else {
            // A null date and the epoch itself both give 0, so the two cannot be told apart
            // afterwards.
            returnLong = date.toMillis(false);
        }
        return returnLong;
    }

    /**
     * @param date Epoch string, in milliseconds
     * @return A datetime object, or null if the string is null.
     */
    public static Time fromJSONDatetimeString(String date) {
        Time time = null;
        if (date != null) {
            time = new Time();
            // The string must hold a whole number of epoch milliseconds; Long.parseLong throws
            // NumberFormatException otherwise.
            time.set(Long.parseLong(date));
        }
        return time;
    }

    /**
     * @param string Datetime string, in: yyyy-MM-dd HH:mm:ss
     * @return Datetime object, set to the current time if the string couldn't be parsed
     */
    public static Time fromSqlDatetime(String string) {
        // The value from Constants.getNow() is kept when parsing fails. DateFormat.parse only
        // needs a leading match, so Timestamp strings with a fractional part such as ".0" still
        // parse and the fraction is dropped.
        Time time = Constants.getNow();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            Date date = dateFormat.parse(string);
            time.set(date.getTime());
        } catch (TimeFormatException e) {

        } catch (ParseException e) {

        }
        return time;
    }

    /**
     * @param time Java object
     * @return String, in the format: "yyyy-MM-dd HH:mm:ss"
     */
    public static String toSqlDatetime(Time time) {
        // Produces the same pattern stored in the datetime columns, so the result can be compared
        // directly against them in SQL.
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", time.toMillis(false))
                .toString();
    }

    /**
     * @param time The Time object you want to add days to.
     * @param days The number of days to add, negative numbers will subtract instead.
     * @return A new Time object, with the number of days specified added to the date given.
     */
    public static Time addDays(Time time, int days) {
        Time returnDate = new Time();
        long currentDateMillis = time.toMillis(false);

        // The day count is multiplied as a long, so large counts do not overflow int. Days are
        // exactly 24 hours here, so across a daylight-saving change the clock time moves by an
        // hour.
        returnDate.set(currentDateMillis + (days * DAY_IN_MILLIS));
        return returnDate;
    }

    /**
     * @param day   Day of the month
     * @param month Month of the year
     * @param year  Year
     * @return Return a Time object with the date set to the values passed in.
     */
    public Time getDatetime(int day, int month, int year) {
        Time time = new Time();
        // Month is zero-based, as in every Time object.
        time.set(day, month, year);
        time.allDay = true;

        return time;
    }

    /**
     * @return Return a Time object with the date and time set when this helper was created.
     */
    public Time getNow() {
        return now;
    }

    /**
     * @return Return a Time object with the date set to the current date, time is set to
     * midnight/00:00.
     */
    public Time getToday() {
        return today;
    }

    /**
     * @return Return a Time object set to exactly one day before now.
     */
    public Time getYesterday() {
        return yesterday;
    }

    /**
     * Sets the day, month, and year of the original time and sets the hours and minutes
     * of the Time object.  The seconds are always set to 0.
     *
     * @param date   Date to keep the original year, month, and day.
     * @param hour   Hour to set.
     * @param minute Minute to set.
     * @return Return a new Time object with the date set to the one passed in and the
     * hours and minutes set as well.
     */
    public Time getDatetime(Time date, int hour, int minute) {
        Time returnDate = new Time();
        // The seconds are always 0; the date fields come from the given Time.
        returnDate.set(0, minute, hour, date.monthDay, date.month, date.year);

        return returnDate;
    }

    /**
     * @param datetime Datetime you want to compare to the current year.
     * @return Return true if the year of the datetime passed in matches the current year.
     */
    public boolean isCurrentYear(Time datetime) {
        return datetime.year == now.year;
    }

    /**
     * @return Return a Time object set to the current date and time (NOW).
     */
    public static Time now() {
        Time now = new Time();
        now.setToNow();

        return now;
    }

    /**
     * Sets the date of a Time object to the one given.
     *
     * @param day   Day of the month.
     * @param month Month of the year.
     * @param year  Year of the date.
     * @return Return the new Time object.
     */
    public static Time setDate(int day, int month, int year) {
        Time time = new Time();
        time.set(day, month, year);
        return time;
    }

    /**
     * Creates a Time object at 12 noon (12:00:00) with the date
     * of the Time object passed in.
     *
     * @param time Time object whose date is used.
     * @return A new Time object with the given date and the time set to noon.
     */
    public static Time setToNoon(Time time) {
        Time date = new Time();
        // Fields are assigned directly without normalizing, so the values copied from time must
        // already be valid.
        date.year = time.year;
        date.month = time.month;
        date.monthDay = time.monthDay;
        date.second = 0;
        date.minute = 0;
        date.hour = 12;

        return date;
    }

    /**
     * @param span A measure of time span.
     * @return Return the integer amount of days the TimeSpan corresponds to.
     */
    public static int getSpanInDays(Constants.TimeSpan span) {
        // Any span not listed below gives 1,000,000 days, roughly 2,740 years.
        int days = 1000000;
        switch (span) {
            case week:
                days = 7;
                break;
            case month:
                days = 30;
                break;
            case three_months:
                // 91 days is 13 weeks, and six months below is twice that, 182.
                days = 91;
                break;
            case six_months:
                days = 182;
                break;
            case year:
                days = 365;
                break;
            default:
                break;
        }
        return days;
    }
}
