/*
 * Answers two kinds of question. Build-configuration questions come from boolean resources, and
 * the sign-in question comes from SessionManager's stored session. Every call reads afresh through
 * the VoxoxApp instance, so none of these may run before attachBaseContext has set that instance.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.text.TextUtils;

import com.voxox.voxdirect.R;

/**
 * What this build allows (settings in res/values/config.xml) and whether an account is signed in
 * (the session SessionManager keeps).
 */
public enum AppState {
    INSTANCE;

    public boolean isBranded() {
        return VoxoxApp.getInstance().getResources().getBoolean(R.bool.config_branded);
    }

    public boolean isNumberSelectionDisabled() {
        return VoxoxApp.getInstance().getResources().getBoolean(R.bool.config_number_selection_disabled);
    }

    public boolean isSignUpEnabled() {
        return VoxoxApp.getInstance().getResources().getBoolean(R.bool.config_sign_up_enabled);
    }

    /**
     * A session exists once createLoginSession has stored an account: its user id or account
     * token. clearSession wipes both.
     */
    public boolean isLoggedIn() {
        final Context context = VoxoxApp.getInstance();
        final SessionManager sessionManager = SessionManager.INSTANCE;
        // Either value on its own counts as signed in. TextUtils.isEmpty treats null and "" alike,
        // so the result is false only when both are null or empty.
        return !TextUtils.isEmpty(sessionManager.getStoredUserId(context))
                || !TextUtils.isEmpty(sessionManager.getAccountToken(context));
    }
}
