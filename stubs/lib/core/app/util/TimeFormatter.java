// Stand-in for the outside lib.core.app library: TimeFormatter (timestamps for display and arithmetic).
package lib.core.app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Formats a timestamp in milliseconds: the time of day when it is today, month and day when it
     * is this year, else the short date.
     */
    public static String formatTimestamp(long timestamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        Calendar now = Calendar.getInstance();
        Date date = then.getTime();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            }
            return new SimpleDateFormat("MMM d", Locale.getDefault()).format(date);
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /**
     * The timestamp in milliseconds that lies the given number of minutes from now: a negative
     * count gives a time in the past (-12 * 60 is twelve hours ago).
     */
    public static long getTimestampMinutesAgo(int minutes) {
        return System.currentTimeMillis() + minutes * 60000L;
    }
}
