package com.belrorix.voxox.internal.push;

import android.content.Context;
import android.text.TextUtils;

import core.common.app.util.LogUtil;

/**
 * Hands the device's push token on for registration. There is no push server here: the token
 * registered last is kept (in memory and in the preferences file below, with the time it was
 * registered) so that a run or a test can see what was handed on.
 */
public final class PushRegistrar {

    private static final String TAG = "PushRegistrar";

    static final String PREFS_NAME = "VoxoxPushRegistration";
    static final String TOKEN_KEY = "registered_token";
    static final String TIME_KEY = "registered_at";

    private static volatile String lastToken;

    private PushRegistrar() {
    }

    /**
     * Registers the token; an empty token is refused.
     */
    public static void registerPushToken(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            LogUtil.warn(TAG, "registerPushToken() : no token to register");
            return;
        }
        lastToken = token;
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(TOKEN_KEY, token)
                    .putLong(TIME_KEY, System.currentTimeMillis())
                    .apply();
        }
        LogUtil.debug(TAG, "registerPushToken() : token registered, length = " + token.length());
    }

    /**
     * @return the token registered last in this process, or null.
     */
    public static String getLastRegisteredToken() {
        return lastToken;
    }
}
