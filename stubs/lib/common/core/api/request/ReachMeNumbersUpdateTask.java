// Stand-in for the outside lib.common.core library: ReachMeNumbersUpdateTask (sends the reach-me numbers to the account service).
package lib.common.core.api.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import common.core.app.backend.AccountService;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.ReachMeNumberManager;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Sends the manager's numbers, as they are when the task is made, to the account service in the
 * background, then hands onResult 0 when the service took them or 1 when it refused them
 * (getErrorMessage then says why). The activity is held weakly.
 */
public class ReachMeNumbersUpdateTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "ReachMeNumbersUpdate";

    protected final WeakReference<Activity> activityReference;
    private final List<FindMeNumber> numbers;
    private volatile String errorMessage = "";

    public ReachMeNumbersUpdateTask(Activity activity, ReachMeNumberManager manager) {
        activityReference = new WeakReference<>(activity);
        numbers = manager.getNumbers();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String token = SessionManager.INSTANCE.getAccountToken(VoxoxApp.getInstance());
        try {
            AccountService.getInstance().updateReachMeNumbers(token, numbers);
            return 0;
        } catch (AccountService.Refusal e) {
            Log.w(TAG, "reach-me numbers refused: " + e.getMessage());
            errorMessage = e.getMessage();
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        onResult(result);
    }

    /**
     * Runs on the main thread with the outcome: 0 done, else refused.
     */
    public void onResult(Integer result) {
        Log.d(TAG, "onResult: " + result);
    }

    /** The service's reason for the last refusal, "" when there was none. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
