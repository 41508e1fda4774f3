// Stand-in for the outside core app library: its error reporter, with static log shortcuts.
package core.common.app.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports warnings and errors to the log. Attributes added with addAttribute are kept and
 * written with every later report, so a report shows the context gathered before it. The static
 * log shortcuts (Logger.debug, warn, error) are LogUtil's.
 */
public class Logger extends LogUtil {

    private static final Logger INSTANCE = new Logger();

    private final Map<String, String> attributes = new LinkedHashMap<>();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /** Keeps key = value under the given tag; a later value for the same tag and key replaces it. */
    public synchronized void addAttribute(String tag, String key, String value) {
        attributes.put(tag + "." + key, value);
    }

    public synchronized void logWarning(String tag, String message) {
        Log.w(tag, message + describeAttributes());
    }

    public synchronized void reportError(String tag, String method, String message) {
        Log.e(tag, method + " : " + message + describeAttributes());
    }

    private String describeAttributes() {
        return attributes.isEmpty() ? "" : " " + attributes;
    }
}
