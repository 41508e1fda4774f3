// Stand-in for the outside common.core.app library: IntentUtils (starting an activity for an intent).
package common.core.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public final class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Starts the activity that handles the intent. When no activity takes it, the error message
     * is shown to the user and false is returned.
     */
    public static boolean findAndStartActivity(Activity activity, Intent intent, String errorMessage) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("IntentUtils", "findAndStartActivity() : no activity for " + intent, e);
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
