/*
 * Passes call rates, SMS rates and conversation search straight to DatabaseManager, holding no
 * state of its own. resetRates only defers a rates-updated notice to the main thread.
 */
package com.belrorix.voxox.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.Rate;

import core.common.app.util.LogUtil;

import java.util.List;

/**
 * Call and message rates by number, and the contact search of the contact list. Every lookup reads
 * the database, so a rate saved a moment ago is found at once.
 */
public enum RateRepository {
    INSTANCE;

    private static final String TAG = "RateRepository";

    /**
     * @return the stored call rate of the number, or null.
     */
    public Rate getCallRate(String number) {
        return DatabaseManager.INSTANCE.getCallRate(number);
    }

    /**
     * @return the stored message (SMS) rate of the number, or null.
     */
    public Rate getMessageRate(String number) {
        return DatabaseManager.INSTANCE.getSmsRate(number);
    }

    /**
     * Searches the conversations: the newest message of each contact whose messages contain the
     * query; a null or empty query lists them all.
     */
    public List<Message> search(String query) {
        return DatabaseManager.INSTANCE.getSmsConversations(query);
    }

    /**
     * Runs while the database is being upgraded (the rates table was just created), so it touches
     * no database: it only schedules, on the main thread, the notice that rates changed, so that
     * screens showing rates look them up again once the database is open.
     */
    public void resetRates(Context context) {
        LogUtil.debug(TAG, "resetRates() : rates table reset, update notice scheduled");
        // Posting defers notifyRatesUpdated until the main looper reaches it. When the caller is
        // itself on the main thread, that is never before the caller returns.
        new Handler(Looper.getMainLooper()).post(() -> DatabaseManager.INSTANCE.notifyRatesUpdated());
    }
}
