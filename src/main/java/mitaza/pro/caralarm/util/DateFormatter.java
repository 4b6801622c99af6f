/*
 * Turns epoch-millisecond timestamps into display text relative to the device's current date and
 * default time zone. Same-day times read "Today at HH:mm", previous-day times "Yesterday at
 * HH:mm", and other dates give day.month.year with time. The string variant parses a decimal
 * number first and then delegates.
 */
package mitaza.pro.caralarm.util;

import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Date formatter, formatting timestamps and timestamp strings
 */
public class DateFormatter {

    /**
     * Format timestamp and add time
     */
    public static String formatTimestamp(long timestamp) {
        Calendar created = Calendar.getInstance();
        created.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Subtracting one day through Calendar rolls across month and year ends, so on 1 January
        // "yesterday" falls on 31 December of the prior year.
        yesterday.add(Calendar.DATE, -1);

        // Both year and day-of-year must match, since day-of-year alone repeats every year.
        if (now.get(Calendar.YEAR) == created.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == created.get(Calendar.DAY_OF_YEAR)) {
            return "Today at " + DateFormat.format("HH:mm", created);
        } else if (yesterday.get(Calendar.YEAR) == created.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == created.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday at " + DateFormat.format("HH:mm", created);
        } else {
            if (now.get(Calendar.YEAR) == created.get(Calendar.YEAR)) {
                return DateFormat.format("dd.MM.yyyy, HH:mm", created).toString();
            } else {
                return DateFormat.format("dd.MM.yyyy, HH:mm", created).toString();
            }
        }
    }

    /**
     * Format timestamp given as a string, empty if it is not a number
     */
    public static String formatTimestampString(String timestamp) {
        String formattedDate = "";
        long time;

        try {
            time = Long.parseLong(timestamp);
        } catch (NumberFormatException nfe) {
            // Null or non-numeric input, such as "abc", yields the empty string instead of an
            // exception.
            return formattedDate;
        }

        formattedDate = formatTimestamp(time);
        return formattedDate;
    }
}
