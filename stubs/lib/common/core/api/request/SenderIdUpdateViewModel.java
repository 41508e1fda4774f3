// Stand-in for the outside lib.common.core library: SenderIdUpdateViewModel (selects the SMS sender ID at the account service).
package lib.common.core.api.request;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import client.core.app.api.model.SubscriberInfo;
import common.core.app.backend.AccountService;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.voxox.voxdirect.R;

/**
 * Sends a sender-ID choice to the account service on the app executor. The profile the service
 * answers with is saved through SessionManager, which tells its listeners; after a refusal the
 * service's current profile is saved the same way. getLoadingState is
 * true while a request runs; getMessages carries the string id of each outcome.
 */
public class SenderIdUpdateViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Integer> messages = new MutableLiveData<>();

    public SenderIdUpdateViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoadingState() {
        return loading;
    }

    public LiveData<Integer> getMessages() {
        return messages;
    }

    public void updateSenderId(final int senderId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loading.setValue(true);
        } else {
            loading.postValue(true);
        }
        VoxoxApp.getInstance().getExecutor().execute(() -> {
            // The running app, not getApplication(): lifecycle's AndroidViewModelFactory keeps the
            // first Application it was given, which a test host replaces with a new one per test.
            Application app = VoxoxApp.getInstance();
            String token = SessionManager.INSTANCE.getAccountToken(app);
            try {
                SubscriberInfo profile = AccountService.getInstance().updateSenderId(token, senderId);
                SessionManager.INSTANCE.saveSubscriberInfo(app, profile);
                messages.postValue(R.string.info_sender_id_updated);
            } catch (AccountService.Refusal e) {
                Log.w("SenderIdUpdateViewModel", "sender ID refused: " + e.getMessage());
                resyncProfile(app, token);
                messages.postValue(R.string.error_sender_id_update_failed);
            }
            loading.postValue(false);
        });
    }

    /** Saves the service's current profile, so the listeners show the sender ID still selected there. */
    private void resyncProfile(Application app, String token) {
        try {
            SessionManager.INSTANCE.saveSubscriberInfo(app, AccountService.getInstance().getSubscriberInfo(token));
        } catch (AccountService.Refusal e) {
            Log.w("SenderIdUpdateViewModel", "profile not reloaded: " + e.getMessage());
        }
    }
}
