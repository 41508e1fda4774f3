/*
 * Keeps two "sync due" marks, one for call logs and one for messages, as booleans in a private
 * preferences file rather than in fields. The schedule methods only ever set their own mark.
 * isSyncPending reads them together as one answer. clearSyncPending resets both in one edit. All
 * four methods synchronize on the single instance, so a check and a clear do not interleave with a
 * schedule.
 */
package com.belrorix.voxox.workers;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrorix.voxox.internal.VoxoxApp;

import core.common.app.util.LogUtil;

/**
 * Keeps which syncs with the server are due. syncCallLogs and syncMessages run inside the database
 * upgrade, so they only mark the sync as pending; the work itself runs later, where
 * isSyncPending is asked (SenderIdRepository.syncIfNeeded runs PendingSyncProcessor on the app
 * executor and calls clearSyncPending when it succeeds). The marks are kept in a preferences file,
 * so a sync due when the app stops is still due at the next start.
 */
public enum SyncWorkers {
    /**
     * The one constant is the only instance; it holds no fields of its own, so everything it knows
     * lives in the preferences file.
     */
    INSTANCE;

    private static final String TAG = "SyncWorkers";

    /**
     * Package-private, so code in the workers package can reach the same file and keys.
     */
    static final String PREFS_NAME = "VoxoxSyncWorkers";
    static final String CALL_LOGS_PENDING_KEY = "call_logs_pending";
    static final String MESSAGES_PENDING_KEY = "messages_pending";

    public synchronized boolean isSyncPending() {
        final SharedPreferences prefs = getPrefs();
        // A key never written reads as false, so a fresh install reports nothing pending; either
        // mark alone makes the answer true.
        return prefs.getBoolean(CALL_LOGS_PENDING_KEY, false) || prefs.getBoolean(MESSAGES_PENDING_KEY, false);
    }

    public synchronized void clearSyncPending() {
        // One editor writes both keys, and apply changes the in-memory values at once and writes
        // the file in the background.
        getPrefs().edit().putBoolean(CALL_LOGS_PENDING_KEY, false).putBoolean(MESSAGES_PENDING_KEY, false).apply();
    }

    /** Schedules a new sync of the call log (the call table was emptied). */
    public synchronized void syncCallLogs() {
        LogUtil.debug(TAG, "syncCallLogs() : call log sync scheduled");
        // Setting the mark again when it is already set leaves the same state, so repeated
        // schedules collapse into one pending sync.
        getPrefs().edit().putBoolean(CALL_LOGS_PENDING_KEY, true).apply();
    }

    /** Schedules a new sync of the messages (the message table was emptied). */
    public synchronized void syncMessages() {
        LogUtil.debug(TAG, "syncMessages() : message sync scheduled");
        getPrefs().edit().putBoolean(MESSAGES_PENDING_KEY, true).apply();
    }

    /**
     * The application exists whenever these run: the database that upgrades (and so schedules
     * syncs) is opened with it, and the screens that ask come later.
     */
    private SharedPreferences getPrefs() {
        // Android keeps one preferences object per name in a process, so looking it up on each
        // call reads and writes the same values.
        return VoxoxApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
