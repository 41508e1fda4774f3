// Stand-in for the outside lib.common.core library: DialogUtils (toasts and message dialogs).
package lib.common.core.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belrorix.voxox.internal.VoxoxApp;

public final class DialogUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private DialogUtils() {
    }

    /**
     * Shows a short toast with the string resource; callable from any thread.
     */
    public static void showToast(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Shows a long toast with the string resource; callable from any thread. As a method reference
     * (DialogUtils::showMessage) it is an androidx.lifecycle.Observer of message ids.
     */
    public static void showMessage(int resId) {
        toast(resId, Toast.LENGTH_LONG);
    }

    /**
     * Shows a dialog with the message and an OK button over the activity, unless it is finishing.
     */
    public static void showDialog(final Activity activity, final String message) {
        runOnMain(() -> {
            if (activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }

    private static void toast(final int resId, final int length) {
        runOnMain(() -> Toast.makeText(VoxoxApp.getInstance(), resId, length).show());
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
