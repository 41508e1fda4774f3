// Stand-in for the outside lib.common.core library: PasswordChangeTask (sends a password change to the account service).
package lib.common.core.api.request;

import android.os.AsyncTask;
import android.util.Log;

import common.core.app.backend.AccountService;
import lib.common.core.api.response.PasswordChangeResponse;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Sends the new (encoded) password of the signed-in account to the account service in the
 * background, then hands onResult 0 when it was changed (response is then a
 * PasswordChangeResponse) or 1 when the service refused it (response stays null).
 */
public class PasswordChangeTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "PasswordChangeTask";

    private final String newPassword;

    public Object response;

    public PasswordChangeTask(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String token = SessionManager.INSTANCE.getAccountToken(VoxoxApp.getInstance());
        try {
            response = new PasswordChangeResponse(AccountService.getInstance().changePassword(token, newPassword));
            return 0;
        } catch (AccountService.Refusal e) {
            Log.w(TAG, "password change refused: " + e.getMessage());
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
}
