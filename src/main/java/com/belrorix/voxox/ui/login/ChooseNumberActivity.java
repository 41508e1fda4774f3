/*
 * A screen where the user types a number pattern and sends it with a button to
 * AccountViewModel.requestAccount. The view model's loading flag shows and hides the progress
 * overlay, and the message of its result fills the result text.
 */
package com.belrorix.voxox.ui.login;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.belrorix.voxox.ui.base.BaseProgressActivity;
import com.voxox.voxdirect.R;

/**
 * Asks AccountViewModel for a free number matching the pattern typed and shows the answer: the
 * number found, or why there is none.
 */
public class ChooseNumberActivity extends BaseProgressActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_number);
        setTitle(R.string.title_choose_number);

        EditText pattern = findViewById(R.id.chooseNumber_pattern);
        TextView resultText = findViewById(R.id.chooseNumber_result);

        AccountViewModel viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        // The observers are tied to the activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.getLoading().observe(this, this::setProgressShown);
        viewModel.getResult().observe(this, result -> resultText.setText(result.getMessage()));

        // The pattern is read when the button is tapped, not when the screen opens.
        findViewById(R.id.chooseNumber_action).setOnClickListener(v -> viewModel.requestAccount(pattern.getText().toString()));
    }
}
