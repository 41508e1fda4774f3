/*
 * Resolves the free-rate text. A value stored in the preferences file takes precedence, and the
 * string resource supplies the default when the key is absent.
 */
package com.belrorix.voxox.internal;

import android.content.Context;

import com.voxox.voxdirect.R;

/**
 * Application settings that are not part of the session. Each one has its default in resources and
 * may be overridden in the preferences file below (a run or a test sets it there).
 */
public enum AppPreferences {
    INSTANCE;

    static final String PREFS_NAME = "VoxoxAppPreferences";
    static final String FREE_RATE_TEXT_KEY = "free_rate_text";

    /**
     * @return the text shown instead of a zero rate; empty when zero rates keep their formatted cost.
     */
    public String getFreeRateText(Context context) {
        final String fallback = context.getString(R.string.free_rate_text);
        final String value = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(FREE_RATE_TEXT_KEY, fallback);
        // A null result is turned into "", so callers always get a String and treat "" as "no
        // replacement text".
        return value == null ? "" : value;
    }
}
