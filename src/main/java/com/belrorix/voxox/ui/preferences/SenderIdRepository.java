/*
 * Holds the sender-ID settings as one LiveData shared by the app. Each refresh reads the number
 * pairs, caller-ID name, sender IDs and selected ID from SessionManager on the app executor and
 * posts them. A refresh runs on every getSenderIds call and, between registerListener and
 * unregisterListener, whenever SessionManager reports a settings change.
 */
package com.belrorix.voxox.ui.preferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.SenderIdsResult;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;
import com.belrorix.voxox.workers.SyncWorkers;

public enum SenderIdRepository implements SessionManager.DataSummaryListener
{
    INSTANCE;

    private final MutableLiveData<SenderIdsResult> senderIds = new MutableLiveData<>();
    /**
     * One result object is filled in place and re-posted on every refresh, so observers receive
     * the same instance each time.
     */
    private final SenderIdsResult state = new SenderIdsResult();

    private void loadFromPreferences()
    {
        SessionManager mSessionManager = SessionManager.INSTANCE;

        state.setNumberPairs(mSessionManager.getNumberPairs(VoxoxApp.getInstance()));
        state.setCallerIdName(mSessionManager.getCallerIdName(VoxoxApp.getInstance()));
        state.setSenderIds(mSessionManager.getDataSummary());
        state.setSelectedSenderId(mSessionManager.getSummaryValue());

        // postValue is used because this runs on an executor thread rather than the main thread.
        senderIds.postValue(state);
    }

    private void refreshAsync()
    {
        VoxoxApp.getInstance().getExecutor().execute(() -> loadFromPreferences());
    }

    @Override
    public void onSettingsChanged()
    {
        refreshAsync();
    }

    public LiveData<SenderIdsResult> getSenderIds()
    {
        refreshAsync();
        syncIfNeeded();

        return senderIds;
    }

    public void registerListener()
    {
        SessionManager.INSTANCE.addListener(this);
    }

    public void unregisterListener()
    {
        SessionManager.INSTANCE.removeListener(this);
    }

    public void syncIfNeeded()
    {
        if (SyncWorkers.INSTANCE.isSyncPending())
        {
            VoxoxApp.getInstance().getExecutor().execute(() -> {
                PendingSyncProcessor processor = new PendingSyncProcessor();
                // The pending flag is cleared only when processPending reports success, so a
                // failed pass is tried again on the next call.
                if (processor.processPending())
                {
                    SyncWorkers.INSTANCE.clearSyncPending();
                }
            });
        }
    }
}
