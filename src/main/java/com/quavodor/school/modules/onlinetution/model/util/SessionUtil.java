package com.quavodor.school.modules.onlinetution.model.util;

import com.quavodor.school.utils.SharedPrefUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers for the online tuition classes. Class times are kept as epoch milliseconds, which
 * do not depend on a time zone; they are shown in the device's time zone.
 */
public class SessionUtil {

    public static final int SESSION_FINISHED = 0;
    public static final int SESSION_UPCOMING = 1;
    public static final int SESSION_ACTIVE = 2;

    /**
     * The instant of a date parsed from the server's wall-clock time, as epoch milliseconds.
     */
    public static long getSelectedTimeofTimeZone(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    /**
     * The same instant, read back through the device's calendar.
     */
    public static long getSelectedTimeofTimeZoneByMili(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(timeInMillis);
        return calendar.getTimeInMillis();
    }

    /**
     * SESSION_UPCOMING before the start, SESSION_ACTIVE from the start until the finish time,
     * SESSION_FINISHED after it, by the server's clock that the class list last brought.
     */
    public static int isUpcomingOrActiveSession(long startTime, long finishTime) {
        long now = SharedPrefUtils.getCurrentTime();
        if (now < startTime)
            return SESSION_UPCOMING;
        if (now < finishTime)
            return SESSION_ACTIVE;
        return SESSION_FINISHED;
    }

    /**
     * The time in the device's time zone, e.g. "MMM dd, yyyy" gives "Mar 05, 2024".
     */
    public static String getDate(long timeInMillis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(new Date(timeInMillis));
    }
}
