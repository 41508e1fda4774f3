// Stand-in for the outside core app library: the app-wide name for the LogUtil helpers.
package core.common.app.util;

public class AppLog extends LogUtil {
}
