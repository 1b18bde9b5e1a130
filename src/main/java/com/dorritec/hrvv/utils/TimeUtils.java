/*
 * Parses server time text with a fixed list of patterns and reformats it for display, handing
 * unreadable input back as the original text instead of failing.
 */
package com.dorritec.hrvv.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server times are "yyyy-MM-dd HH:mm:ss"; "yyyy-MM-dd HH:mm" and "yyyy-MM-dd" are read as well.
 */
public final class TimeUtils {

    /**
     * Order matters: DateFormat.parse(String) ignores trailing text, so the date-only pattern, if
     * tried first, would accept a full timestamp and drop its time.
     */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private TimeUtils() {
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Today's times show as the time of day, older ones as the date; unreadable text is returned as is.
     */
    public static String getTimeFormString(Context context, String time) {
        Date date = parse(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        long millis = date.getTime();
        // A time from today shows only the clock time; any other day shows the numeric date with
        // the year.
        int flags = DateUtils.isToday(millis) ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(context, millis, flags);
    }

    public static String stringFormatToWeek(String time) {
        // E is the day-of-week name in the default locale; a null or unreadable time is returned
        // as it came.
        return stringFormatToWeek(time, "yyyy-MM-dd E HH:mm");
    }

    public static String stringFormatToWeek(String time, String pattern) {
        Date date = parse(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date parse(String time) {
        if (time == null) {
            return null;
        }
        for (String pattern : SERVER_PATTERNS) {
            try {
                // Locale.US keeps number parsing independent of the device language, and trimming
                // stops leading spaces from failing every pattern.
                return new SimpleDateFormat(pattern, Locale.US).parse(time.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }
}
