/*
 * Formats millisecond timestamps as short local-time labels. Today and yesterday get a word plus a
 * 24-hour time; any other day gets a full date.
 */
package mitaza.pro.caralarm.util;

import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Class for string date formats
 */
public class DateUtils {

    public static String formatTimestamp(long timestamp){
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday is found by subtracting a day, so on the first day of a year it is the last
        // day of the previous year, and isSameDay still matches it. For example, 09:05 today gives
        // "Today at 09:05". Any other day, in this year or not, gives "dd.MM.yyyy, HH:mm".
        return isSameDay(now, timeCal)?
                "Today at " + DateFormat.format("HH:mm", timeCal):
                isSameDay(yesterday, timeCal)?
                        "Yesterday at " + DateFormat.format("HH:mm", timeCal):
                        (now.get(Calendar.YEAR) == timeCal.get(Calendar.YEAR))?
                                DateFormat.format("dd.MM.yyyy, HH:mm", timeCal).toString():
                                DateFormat.format("dd.MM.yyyy, HH:mm", timeCal).toString();
    }

    private static boolean isSameDay(Calendar first, Calendar second){
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTimestamp(String timestamp){
        String formattedDate = "";
        try {
            // A null or non-numeric string ends up as an empty result rather than an exception.
            long millis = Long.parseLong(timestamp);
            formattedDate = formatTimestamp(millis);
        } catch (NumberFormatException ignored){}
        return formattedDate;
    }
}
