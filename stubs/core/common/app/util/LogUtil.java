// Stand-in for the outside core app library: its static log helpers over android.util.Log.
package core.common.app.util;

import android.util.Log;

/**
 * Static log helpers. AppLog and Logger extend this class, so their names reach the same methods.
 */
public class LogUtil {

    protected LogUtil() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /** Logs at info level. */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** Same as error(tag, message). */
    public static void logError(String tag, String message) {
        error(tag, message);
    }
}
