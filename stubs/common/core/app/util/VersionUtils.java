// Stand-in for the outside common.core.app library: VersionUtils (the app's version name).
package common.core.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belrorix.voxox.internal.VoxoxApp;

public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * The versionName the package manager holds for the app; "" when it has none.
     */
    public static String getVersionName() {
        Context context = VoxoxApp.getInstance();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("VersionUtils", "getVersionName() : package not found", e);
            return "";
        }
    }
}
