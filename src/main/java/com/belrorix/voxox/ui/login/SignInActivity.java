/*
 * Fields and a button feed CredentialsViewModel.login. The activity observes the model's loading
 * state to drive the progress indicator and its result to show a message. The model comes from
 * ViewModelProvider, so it belongs to this activity's view-model scope and is not rebuilt by
 * onCreate each time.
 */
package com.belrorix.voxox.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.belrorix.voxox.internal.AppState;
import com.belrorix.voxox.ui.MainActivity;
import com.belrorix.voxox.ui.base.BaseProgressActivity;
import com.voxox.voxdirect.R;

/**
 * Signs in with a username and password through CredentialsViewModel and shows the outcome; a
 * successful sign-in opens the main screen. Offers sign-up on the web where the build allows it.
 */
public class SignInActivity extends BaseProgressActivity
{
    private TextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setTitle(R.string.title_sign_in);

        EditText username = findViewById(R.id.signIn_username);
        EditText password = findViewById(R.id.signIn_password);
        messageText = findViewById(R.id.signIn_message);

        CredentialsViewModel viewModel = new ViewModelProvider(this).get(CredentialsViewModel.class);
        viewModel.getLoading().observe(this, this::setProgressShown);
        viewModel.getResult().observe(this, this::onResult);

        // Both fields are read when the button is tapped, so the text current at that moment is
        // sent.
        findViewById(R.id.signIn_action).setOnClickListener(v -> viewModel.login(
                username.getText().toString(), password.getText().toString()));

        // When sign-up is disabled, the view is left untouched, with whatever visibility the
        // layout gives it.
        if (AppState.INSTANCE.isSignUpEnabled())
        {
            View signUp = findViewById(R.id.signIn_sign_up);
            signUp.setVisibility(View.VISIBLE);
            signUp.setOnClickListener(v -> LoginUtils.launchSignUp(this, getString(R.string.sign_up_url)));
        }
    }

    private void onResult(CredentialsViewModel.CredentialsResult result)
    {
        // The message is shown for failures and successes alike.
        messageText.setText(result.getMessage());
        if (result.isSuccess())
        {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes sign-in from the back stack, so Back from the main screen does not
            // return here.
            finish();
        }
    }
}
