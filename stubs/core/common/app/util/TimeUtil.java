// Stand-in for the outside core app library: time helpers for the media player.
package core.common.app.util;

public class TimeUtil {

    private TimeUtil() {
    }

    /** Formats milliseconds as m:ss, e.g. 65000 gives "1:05". Negative input counts as 0. */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    /** The share of total that current has reached, 0 to 100. A total of 0 or less gives 0. */
    public static int progressOf(long current, long total) {
        if (total <= 0L) {
            return 0;
        }
        long percent = current * 100L / total;
        return (int) Math.max(0L, Math.min(100L, percent));
    }

    /** The position in a total of the given percent (0 to 100), in the total's unit. */
    public static int positionOf(int progress, int total) {
        int percent = Math.max(0, Math.min(100, progress));
        return (int) ((long) percent * Math.max(0, total) / 100L);
    }
}
