/*
 * Finds the first non-blank of three session preference values and compares it, trimmed and
 * lower-cased, against fixed spellings for each region. Every check rereads the preferences, so a
 * new sign-in or profile save is seen immediately.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Tells whether the signed-in account belongs to one of the regions that have their own default
 * (SessionManager.getDefaultRegion). It decides from the region code stored with the session: the
 * caller region of the sign-in, else the country of the subscriber profile, else its region.
 * These are SessionManager's keys in its preferences file.
 */
public enum RegionResolver {
    INSTANCE;

    private static final String SESSION_PREFS = "VoxoxSessionPref";
    /** Caller region stored by createLoginSession. */
    private static final String CALLER_REGION_KEY = "params_20";
    /** Country stored by saveSubscriberInfo. */
    private static final String COUNTRY_KEY = "params_130";
    /** Region stored by saveSubscriberInfo. */
    private static final String REGION_KEY = "params_122";

    public boolean isMyRegion() {
        // Accepts a two-letter code, a three-letter code or the English name. For example, a
        // stored " MY " becomes "my" and matches.
        return matches("my", "mys", "malaysia");
    }

    public boolean isCrRegion() {
        return matches("cr", "cri", "costa rica");
    }

    /**
     * Only exact equality counts. "Malaysia " matches after trimming, but "Malaysia (MY)" does
     * not.
     */
    private boolean matches(String... names) {
        final String region = getStoredRegion();
        if (region == null) {
            return false;
        }
        for (String name : names) {
            if (name.equals(region)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the stored region code, trimmed and in lower case, or null when none is stored.
     */
    private String getStoredRegion() {
        final Context context = VoxoxApp.getAppContext();
        // Without an application instance there is no preferences file to read, so no region
        // matches.
        if (context == null) {
            return null;
        }
        final SharedPreferences prefs = context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
        // The order is the precedence: caller region, then the profile's country, then its region.
        // A blank value falls through to the next key.
        for (String key : new String[]{CALLER_REGION_KEY, COUNTRY_KEY, REGION_KEY}) {
            final String value = prefs.getString(key, null);
            if (value != null && !value.trim().isEmpty()) {
                return value.trim().toLowerCase(Locale.ROOT);
            }
        }
        return null;
    }
}
