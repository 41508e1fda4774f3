// Stand-in for the outside lib.common.core library: AnalyticsHelper (screen events, field errors, network and clipboard helpers).
package lib.common.core.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.EditText;

import com.belrorix.voxox.internal.VoxoxApp;

public final class AnalyticsHelper {

    private static final String TAG = "AnalyticsHelper";

    private AnalyticsHelper() {
    }

    public static void onActivityCreated(Activity activity) {
        Log.d(TAG, "created: " + activity.getClass().getSimpleName());
    }

    public static void onActivityReturned(Activity activity) {
        Log.d(TAG, "returned to: " + activity.getClass().getSimpleName());
    }

    public static void onActivityLeft(Activity activity) {
        Log.d(TAG, "left: " + activity.getClass().getSimpleName());
    }

    /**
     * Marks the field as in error (the error icon, with the message when one is given), or clears
     * the mark.
     */
    public static void setErrorState(EditText field, boolean inError, CharSequence message) {
        if (field == null) {
            return;
        }
        if (inError) {
            field.setError(message != null ? message : "");
        } else {
            field.setError(null);
        }
    }

    /**
     * True when the connectivity service reports a connected active network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) VoxoxApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
