/*
 * Ties SenderIdRepository's listener to this view model's lifetime. It is registered in the
 * constructor and unregistered in onCleared, and getSenderIds hands back the repository's
 * LiveData.
 */
package com.belrorix.voxox.internal;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.belrorix.voxox.internal.datatypes.SenderIdsResult;
import com.belrorix.voxox.ui.preferences.SenderIdRepository;

/**
 * The sender IDs for the SMS sender ID screen. Nothing else registers SenderIdRepository's
 * listener: it is registered while this view model lives, so changed settings reload the list.
 */
public class SenderIdsViewModel extends AndroidViewModel {

    public SenderIdsViewModel(Application application) {
        super(application);
        SenderIdRepository.INSTANCE.registerListener();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Pairs with the register call in the constructor, so each view model adds and removes the
        // listener exactly once.
        SenderIdRepository.INSTANCE.unregisterListener();
    }

    /**
     * Schedules a reload (and a pending sync if one is due) and returns the shared result.
     */
    public LiveData<SenderIdsResult> getSenderIds() {
        return SenderIdRepository.INSTANCE.getSenderIds();
    }
}
