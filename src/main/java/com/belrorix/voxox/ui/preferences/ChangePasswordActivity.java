/*
 * Changes the signed-in user's password. Either the keyboard's Done action on the confirm field or
 * the onChangePassword handler calls submitIfValid. That method runs validateFields, and only when
 * every check passes does updatePassword start an UpdatePasswordTask with the encoded new
 * password. The task's onResult creates a new login session from that password and finishes with
 * RESULT_OK, or shows a dialog on failure. The newPassword field is shared state: validation
 * writes it, and the task and session creation read it, so validation must run before
 * updatePassword.
 */
package com.belrorix.voxox.ui.preferences;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import lib.common.core.api.model.SignInResult;
import lib.common.core.api.request.PasswordChangeTask;
import lib.common.core.api.response.PasswordChangeResponse;
import lib.common.core.auth.PasswordHelper;
import lib.common.core.util.AnalyticsHelper;
import lib.common.core.util.DialogUtils;
import core.common.app.util.Logger;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.base.BaseProgressActivity;
import com.voxox.voxdirect.R;

@Instrumented
public class ChangePasswordActivity extends BaseProgressActivity

{

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Encoded form of the new password. validateFields writes it, and it is read when the task is
     * built and when the new session is created. clearFields resets it to null after a successful
     * change.
     */
    private String newPassword;

    /**
     * Set when a task starts and cleared at the end of its onResult, so repeated submits while a
     * request is pending start no second task.
     */
    private boolean updateInProgress;
    private String tag = ChangePasswordActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        currentPasswordField = findViewById(R.id.currentPasswordView);
        newPasswordField = findViewById(R.id.newPasswordView);
        confirmPasswordField = findViewById(R.id.confirmPasswordView);

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning true only for Done consumes that action; other IME actions keep their
                // default handling.
                boolean rc = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitIfValid();
                    rc = true;
                }
                return rc;
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
            actionBar.setTitle(getString(R.string.title_change_password));
        }


        AnalyticsHelper.onActivityCreated(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:

                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitIfValid()
    {
        if (isValidInput())
        {
            updatePassword();
        }
    }

    protected boolean isValidInput()
    {
        // Determine whether or not all input fields are valid.

        int error = validateFields();
        // validateFields returns -1 when every check passes and otherwise a string resource id,
        // which is positive, so any value above zero is a message to show.
        if (error > 0)
        {
            Logger.debug(tag, "isValidInput() : error = " + getString(error));
            DialogUtils.showToast(error);
            return false;
        }

        return true;
    }

    private int validateFields()
    {
        // Stays -1 while checks pass, and each later step runs only while it is still negative, so
        // only the first failing field is flagged and focused. For example, a wrong current
        // password sets this error and focuses that field, and the new and confirm fields are not
        // examined.
        int error = -1;

        // Clears marks left by a previous attempt, so only the field that fails now stays marked.
        clearErrors();

        // First, verify that the current password is correct

        final SessionManager mSessionManager = SessionManager.INSTANCE;
        String currentPassword = mSessionManager.getOptionalSecret(this);
        // The typed current password is encoded before it is compared with the stored secret. The
        // new and confirm values are encoded the same way, so every comparison uses one form.
        String password = PasswordHelper.encode(currentPasswordField.getText().toString());
        if (!password.equals(currentPassword))
        {
            error = R.string.error_current_password_incorrect;
            AnalyticsHelper.setErrorState(currentPasswordField, true, null);
            currentPasswordField.requestFocus();
        }


        // Second, validate the new password.

        if (error < 0)
        {
            newPassword = PasswordHelper.encode(newPasswordField.getText().toString());
            // A positive result from PasswordHelper.validate marks failure and is returned as the
            // message; the remaining checks run only when the result is negative.
            error = PasswordHelper.validate(newPassword);
            if (error > 0)
            {
                AnalyticsHelper.setErrorState(newPasswordField, true, null);
                newPasswordField.requestFocus();
            }
        }

        // Check that the new password differs from the current one.

        if (error < 0)
        {
            // Compares encoded values, so a new password that encodes to the same string as the
            // stored secret is rejected.
            if (newPassword.equals(currentPassword))
            {
                error = R.string.error_new_password_same_as_current;
                AnalyticsHelper.setErrorState(newPasswordField, true, null);
                newPasswordField.requestFocus();
            }
        }

        // Third, check that the two passwords match.

        if (error < 0)
        {
            // password is reused to hold the encoded confirmation, since the current-password
            // value is no longer needed here.
            password = PasswordHelper.encode(confirmPasswordField.getText().toString());
            if (!newPassword.equals(password))
            {
                error = R.string.error_password_not_matched;
                AnalyticsHelper.setErrorState(confirmPasswordField, true, null);
                confirmPasswordField.requestFocus();
            }
        }

        return error;
    }

    private void clearErrors()
    {
        AnalyticsHelper.setErrorState(currentPasswordField, false, null);
        AnalyticsHelper.setErrorState(newPasswordField, false, null);
        AnalyticsHelper.setErrorState(confirmPasswordField, false, null);
    }

    /**
     * Takes the single View parameter that a layout onClick attribute requires, and runs the same
     * path as the Done key.
     */
    public void onChangePassword(View view)
    {
        submitIfValid();
    }


    private void updatePassword()
    {
        // Without a network the method returns before setting the flag or showing progress, so no
        // task is started.
        if (!AnalyticsHelper.isNetworkAvailable(this))
        {
            return;
        }

        if (!updateInProgress)
        {
            updateInProgress = true;
            showProgress();

            // Also marks the change as in progress on the shared SessionManager; onResult clears
            // it, together with updateInProgress, once the task reports back.
            SessionManager.INSTANCE.setPasswordChangeInProgress(true);

            UpdatePasswordTask updateTask = new UpdatePasswordTask(newPassword);

            // Initiate asynchronous web service.

            AsyncTaskInstrumentation.execute(updateTask, new Void[0]);
        }
    }

    // Define an AsyncTask to update the password.

    private class UpdatePasswordTask extends PasswordChangeTask
    {
        public UpdatePasswordTask(String newPassword)
        {
            super(newPassword);
        }


        @Override
        public void onResult(Integer result)
        {
            super.onResult(result);

            // Starts as the generic failure message. It is replaced by the success string only
            // when the result code, the sign-in result and the new session all succeed, and that
            // string is what suppresses the dialog below.
            int errorMessage = R.string.error_invalid_request;

            // Only a result of 0 reads the response; any other value is logged as an HTTP failure
            // and falls through to the dialog.
            if (result == 0)
            {
                // response is inherited from PasswordChangeTask and is cast to reach the sign-in
                // result.
                SignInResult authResult = ((PasswordChangeResponse) response).getSignInResult();
                if (authResult.isSuccessful())
                {
                    SessionManager mSessionManager = SessionManager.INSTANCE;

                    // Create a new login session with the new credentials.

                    String username = mSessionManager.getUsername(ChangePasswordActivity.this);
                    String sipPassword = mSessionManager.getDecryptedSipPassword();

                    // The new session takes the stored username, the new encoded password and the
                    // sign-in result. It is saved before the activity finishes with RESULT_OK.
                    if (mSessionManager.createLoginSession(username, newPassword, authResult, mSessionManager.isRememberMe()))
                    {
                        mSessionManager.recordLoginTime();

                        clearFields();

                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(RESULT_OK);

                        finish();

                        errorMessage = R.string.info_password_updated;
                    }
                    else
                    {
                        Logger.warn(tag, "UpdatePasswordTask() : Unable to create new login session");
                    }
                }
                else
                {
                    Logger.warn(tag, "UpdatePasswordTask() : Bad sign in response");
                }
            }
            else
            {
                Logger.warn(tag, "UpdatePasswordTask() : HTTP Failure");
            }

            // Runs on every path, including after finish on success.
            hideProgress();

            // A dialog is shown for every failure; on success the activity has finished.
            if (errorMessage != R.string.info_password_updated)
            {
                DialogUtils.showDialog(ChangePasswordActivity.this, getString(errorMessage));
            }

            // Reset on every outcome so a failed attempt can be retried from the same screen.
            updateInProgress = false;
            SessionManager.INSTANCE.setPasswordChangeInProgress(false);
        }
    }

    /**
     * Empties all three fields and drops the encoded new password once the change has succeeded.
     */
    private void clearFields()
    {
        currentPasswordField.setText(null);
        newPasswordField.setText(null);
        confirmPasswordField.setText(null);
        newPassword = null;
    }
}
