// Stand-in for the outside core app library: where voicemail files are kept and whether they can be fetched.
package core.common.app.util;

import android.content.Context;

import lib.common.core.util.AnalyticsHelper;

import com.belrorix.voxox.internal.VoxoxApp;

import java.io.File;

public class StorageUtil {

    private static final String VOICEMAIL_DIR = "voicemail";

    private StorageUtil() {
    }

    /**
     * The folder files/voicemail/<key> in the app's private storage, created when missing. Characters
     * other than letters, digits, '.', '-' and '_' in the key become '_', so the key cannot leave
     * the voicemail folder. Null when the folder cannot be created.
     */
    public static File getVoicemailDir(Context context, String fileKey) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), VOICEMAIL_DIR);
        if (fileKey != null && !fileKey.isEmpty()) {
            String safeKey = fileKey.replaceAll("[^A-Za-z0-9._-]", "_");
            if (safeKey.matches("\\.+")) {
                safeKey = safeKey.replace('.', '_');
            }
            dir = new File(dir, safeKey);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** True when the app's private storage can be written. */
    public static boolean isMediaAvailable() {
        Context context = VoxoxApp.getAppContext();
        if (context == null) {
            return false;
        }
        File filesDir = context.getFilesDir();
        return filesDir != null && filesDir.isDirectory() && filesDir.canWrite();
    }

    /** True when storage can be written and a network connection is up. */
    public static boolean canDownload() {
        return isMediaAvailable() && AnalyticsHelper.isNetworkAvailable(VoxoxApp.getAppContext());
    }
}
