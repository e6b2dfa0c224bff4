/*
 * Converts between Calendar values, epoch milliseconds and long day keys packed as yyyyMMdd, and
 * formats durations, paces and dates for display. Day keys become local-midnight calendars through
 * fromDayKey and go back through toDayKey, so the key-based helpers for week position, day gaps
 * and same-week tests all pass through that pair. Week arithmetic reads the stored first-day
 * setting from StepUtils, counted from 0 = Sunday, and isSameWeek relies on firstDayOffset to snap
 * each date to its week start. Number formatting uses the locale from WorkOutUtils.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.support.v4.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import evveto.runningapp.runningtracker.R;

public final class DateUtils {

    /**
     * Gives the position of the key's weekday inside a week that begins on firstDayOfWeek (0 =
     * Sunday), from 0 to 6. Calendar.DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, hence the
     * +1: with first day 1 (Monday), a Sunday gives 1 - 2 = -1, which wraps to 6.
     */
    public static int weekdayIndex(int firstDayOfWeek, long dayKey) {
        Calendar cal = fromDayKey(dayKey);
        int offset = firstDayOfWeek + 1;
        int week = cal.get(Calendar.DAY_OF_WEEK) - offset;
        return week < 0 ? week + 7 : week;
    }

    public static int daysBetween(long start, long end) {
        Calendar startDate = fromDayKey(start);
        Calendar endDate = fromDayKey(end);
        // Both calendars sit at local midnight, so the gap is a whole number of days except across
        // a daylight-saving change; rounding turns a 23- or 25-hour gap (about 0.96 or 1.04 days)
        // into 1.
        return (int) Math.round((endDate.getTimeInMillis() - startDate.getTimeInMillis()) * 1.0 / (24 * 60 * 60 * 1000));
    }

    /**
     * Returns the days to add (0 to -6) to move the given instant back to the first day of its
     * week under the stored setting. In the default branch, first day 3 (DAY_OF_WEEK 4) on a
     * Monday (2) gives 2, which is positive, so it becomes -5, back to the Wednesday before.
     */
    public static int firstDayOffset(Context context, long date) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(date);
        int currentDay = today.get(Calendar.DAY_OF_WEEK);

        int offset;
        int firstDay = StepUtils.getFirstOfWeek(context);
        switch (firstDay) {
            case 0:
                offset = Calendar.SUNDAY - currentDay;
                break;
            case 1:
                // With a Monday start, Sunday is the last day of the week and goes back 6;
                // otherwise 2 - current gives 0 on Monday and -5 on Saturday.
                offset = currentDay == Calendar.SUNDAY ? -6 : Calendar.SUNDAY + 1 - currentDay;
                break;
            case 6:
                // With a Saturday start, Saturday itself is 0 and any other day goes back
                // currentDay days, e.g. Sunday (1) goes back 1.
                offset = currentDay == Calendar.SATURDAY ? 0 : -currentDay;
                break;
            default:
                offset = firstDay + 1 - currentDay;
                if (offset > 0) offset -= 7;
        }
        return offset;
    }

    /**
     * The default locale's first day of the week, counted from 0 = Sunday like the stored setting.
     */
    public static int getFirstDayOfWeek() {
        return Calendar.getInstance().getFirstDayOfWeek() - 1;
    }

    public static long today() {
        return toDayKey(Calendar.getInstance());
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. The digits pack year, month and day, so month 3
     * and day 5 add 305 to year * 10000, and keys sort in date order.
     */
    public static long toDayKey(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        return year * 10000L + month * 100L + day;
    }

    public static long addDays(Calendar date, int days) {
        // Works on a clone so the caller's calendar keeps its value; the result is epoch
        // milliseconds, not a day key.
        Calendar next = (Calendar) date.clone();
        next.add(Calendar.DAY_OF_MONTH, days);
        return next.getTimeInMillis();
    }

    public static Pair<String, Integer> formatHourMinute(float seconds) {
        int totalSeconds = (int) seconds;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - 3600 * hours) / 60;
        int secs = totalSeconds - 3600 * hours - minutes * 60;
        String val;
        int unit;
        // Fractional seconds are dropped by the int cast. At an hour or more the text is
        // hours:minutes with the hour unit, otherwise minutes:seconds with the minute unit: 3725
        // gives "01:02" with R.string.hour, and 125 gives "02:05" with R.string.minute.
        if (hours > 0) {
            val = String.format(WorkOutUtils.getLocale(), "%02d:%02d", hours, minutes);
            unit = R.string.hour;
        } else {
            val = String.format(WorkOutUtils.getLocale(), "%02d:%02d", minutes, secs);
            unit = R.string.minute;
        }
        return new Pair<>(val, unit);
    }

    public static SimpleDateFormat getDateFormat(Context context) {
        return LocaleUtils.createDateFormat(context.getResources().getConfiguration().locale);
    }

    private static final byte[] lock = new byte[0];
    private static long cachedDayKey = 0;
    private static long cachedStart = 0;
    private static long cachedEnd = 0;

    // dayKey is encoded as yyyyMMdd
    public static Calendar fromDayKey(long dayKey) {
        // Reverses toDayKey: the last two digits give the day, the next two the one-based month,
        // and the rest the year.
        int day = (int) (dayKey % 100L);
        int month = (int) (dayKey / 100L % 100L) - 1;
        int year = (int) (dayKey / 10000L % 10000L);
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is local midnight of that day and not the
        // current time on it.
        date.clear();
        date.set(year, month, day);
        return date;
    }

    public static boolean isSameWeek(Context context, long time1, long time2) {
        // Equal keys return at once; otherwise each date is moved back to its week's first day,
        // and the two resulting keys are compared.
        if (time1 == time2) return true;

        Calendar date1 = fromDayKey(time1);
        Calendar date2 = fromDayKey(time2);
        date1.add(Calendar.DAY_OF_YEAR, firstDayOffset(context, date1.getTimeInMillis()));
        time1 = toDayKey(date1);

        date2.add(Calendar.DAY_OF_YEAR, firstDayOffset(context, date2.getTimeInMillis()));
        time2 = toDayKey(date2);

        return time1 == time2;
    }

    public static int millisOfDay(long dayKey) {
        Calendar date = Calendar.getInstance();
        // The argument is read as epoch milliseconds. The result counts milliseconds since local
        // midnight, built from the clock fields, so it is at most 86,399,999.
        date.setTimeInMillis(dayKey);
        return date.get(Calendar.HOUR_OF_DAY) * 3600 * 1000
                + date.get(Calendar.MINUTE) * 60 * 1000
                + date.get(Calendar.SECOND) * 1000
                + date.get(Calendar.MILLISECOND);
    }

    /**
     * Works like weekdayIndex, but takes the first day from the stored setting.
     */
    public static int weekdayFromFirstDay(Context context, long dayKey) {
        Calendar cal = fromDayKey(dayKey);
        int offset = StepUtils.getFirstOfWeek(context) + 1;
        int week = cal.get(Calendar.DAY_OF_WEEK) - offset;
        return week < 0 ? week + 7 : week;
    }

    public static long startOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Setting year through second leaves MILLISECOND untouched, so it is zeroed here to land
        // exactly on local midnight.
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    public static long startOfDayPlus(Calendar now, int days) {
        // Changes the passed calendar itself, unlike addDays, which works on a clone; the days are
        // added after truncating to midnight.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DAY_OF_MONTH, days);
        return now.getTimeInMillis();
    }

    public static String formatHms(float seconds) {
        int totalSeconds = (int) seconds;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - 3600 * hours) / 60;
        int secs = totalSeconds - 3600 * hours - minutes * 60;
        // 3725 seconds gives "01:02:05"; hours are not capped at 24.
        return String.format(WorkOutUtils.getLocale(), "%02d:%02d:%02d", hours, minutes, secs);
    }

    /**
     * Whole minutes as hours and minutes: 75 gives "1:15".
     */
    public static String formatMinutes(float minutes) {
        int total = (int) minutes;
        return String.format(WorkOutUtils.getLocale(), "%d:%02d", total / 60, total % 60);
    }

    public static SimpleDateFormat getShortDateFormat(Context context) {
        return LocaleUtils.createShortDateFormat(context.getResources().getConfiguration().locale);
    }

    public static int todayWeekday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Keeps DAY_OF_WEEK for Sunday (1) through Friday (6) but maps Saturday to 0, which equals
        // DAY_OF_WEEK modulo 7.
        return day == Calendar.SATURDAY ? 0 : day;
    }

    public static long dayKeyOf(long timeInMillis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timeInMillis);
        return toDayKey(date);
    }

    public static String formatPace(float pace) {
        // Pace is in seconds. Both parts are truncated and seconds are not zero-padded, so 65.5
        // gives "1:5". A nonzero pace under one second would otherwise print "0:0", so the marker
        // text is returned instead.
        int minutes = (int) (pace / 60.0F);
        int seconds = (int) (pace - minutes * 60);
        if (minutes == 0 && seconds == 0 && pace != 0.0F) {
            return "< 0:1";
        }
        return minutes + ":" + seconds;
    }

    public static SimpleDateFormat getTimeFormat(Context context) {
        // Follows the system 12/24-hour setting for the given context.
        if (DateFormat.is24HourFormat(context)) {
            return new SimpleDateFormat("HH:mm", WorkOutUtils.resolveLocale(context));
        }
        return new SimpleDateFormat("hh:mm a", WorkOutUtils.resolveLocale(context));
    }

    public static int hourOf(long dayKey) {
        Calendar cal = Calendar.getInstance();
        // The argument is read as epoch milliseconds; the result is the local hour, 0 to 23.
        cal.setTimeInMillis(dayKey);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static long tomorrowStart() {
        return startOfDayPlus(Calendar.getInstance(), 1);
    }

    public static long nextDay(long dayKey) {
        Calendar date = fromDayKey(dayKey);
        // Returns epoch milliseconds of the following local midnight, not a day key.
        date.add(Calendar.DAY_OF_MONTH, 1);
        return date.getTimeInMillis();
    }
}
