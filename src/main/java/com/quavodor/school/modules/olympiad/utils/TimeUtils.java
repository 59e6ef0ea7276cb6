package com.quavodor.school.modules.olympiad.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the test and class times shown on the test pack cards. Test dates arrive as
 * "yyyy-MM-dd HH:mm:ss" in the device's time zone; an unreadable date gives an empty text.
 */
public class TimeUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * "2024-03-05 10:00:00" gives "05 Mar 2024".
     */
    public static String getFormattedDate(String date) {
        Date parsed = parse(date);
        return parsed == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(parsed);
    }

    /**
     * The start and end as clock times, e.g. "10:00 AM - 11:30 AM"; only the start when the end
     * cannot be read.
     */
    public static String getTestTime(String startDate, String endDate) {
        Date start = parse(startDate);
        if (start == null) {
            return "";
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Date end = parse(endDate);
        return end == null ? timeFormat.format(start) : timeFormat.format(start) + " - " + timeFormat.format(end);
    }

    /**
     * An epoch time as day and clock time, e.g. "05 Mar, 10:00 AM".
     */
    public static String getTestTime(long timeInMillis) {
        return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(new Date(timeInMillis));
    }

    /**
     * Epoch milliseconds of a server date, or 0 when it cannot be read.
     */
    public static long getTimeInMillis(String date) {
        Date parsed = parse(date);
        return parsed == null ? 0 : parsed.getTime();
    }

    private static Date parse(String date) {
        if (date == null || date.trim().isEmpty() || date.equalsIgnoreCase("null")) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.ENGLISH).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
