/*
 * Static holder for the push token: registerPushToken records it and logs its length, and
 * getLastRegisteredToken returns it. No network call is made, and the value lasts only as long as
 * the process.
 */
package com.belrorix.voxox.internal.push;

import android.content.Context;

import core.common.app.util.LogUtil;

/**
 * Hands the device's push token on for registration. There is no push server here: the token
 * registered last is kept in memory so that a run or a test can see what was handed on.
 */
public final class PushRegistrar {

    private static final String TAG = "PushRegistrar";

    /**
     * volatile, so a token registered on one thread is seen by a reader on another. Each
     * registration replaces the last one.
     */
    private static volatile String lastToken;

    private PushRegistrar() {
    }

    /**
     * Registers the token. The caller (SessionManager.registerPushToken) only hands on a stored,
     * non-empty token.
     */
    public static void registerPushToken(Context context, String token) {
        lastToken = token;
        // Only the token's length is logged, never the token itself.
        LogUtil.debug(TAG, "registerPushToken() : token registered, length = " + token.length());
    }

    /**
     * @return the token registered last in this process, or null.
     */
    public static String getLastRegisteredToken() {
        return lastToken;
    }
}
