/*
 * Gives the UI access to the repository singleton and keeps it registered for database change
 * callbacks for the view model's lifetime, unregistering in onCleared. Results, the filter kind
 * and filter changes pass straight through to VoicemailRepository.INSTANCE.
 */
package com.belrorix.voxox.ui.voicemail;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.belrorix.voxox.internal.datatypes.CallRecord;

import java.util.List;

public class VoicemailViewModel extends AndroidViewModel {
    public VoicemailViewModel(Application application) {
        super(application);
        VoicemailRepository.INSTANCE.register();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        VoicemailRepository.INSTANCE.unregister();
    }

    LiveData<List<CallRecord>> getResults() {
        return VoicemailRepository.INSTANCE.getResults();
    }

    CallFilter.Kind getFilterKind() {
        return VoicemailRepository.INSTANCE.getFilterKind();
    }

    void setFilter(VoicemailRepository.Filter filter) {
        VoicemailRepository.INSTANCE.setFilter(filter);
    }
}
