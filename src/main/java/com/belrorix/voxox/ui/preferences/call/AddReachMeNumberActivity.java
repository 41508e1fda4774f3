/*
 * Adds a new reach-me number or edits an existing one. The addOrEdit extra chooses the mode; in
 * edit mode, priorityToEdit locates the number in the ReachMeNumberManager, and the screen
 * finishes if it is not found. On save, the chosen dial code is prefixed to the typed number. The
 * number and label are validated by the manager and applied to its list after a backup, then sent
 * by SaveNumberTask. On success the task finishes the screen; on failure it restores the backup
 * and shows its error. dialCode and countryCode come from saved state, session defaults, the
 * edited number or the country picker, and survive recreation.
 */
package com.belrorix.voxox.ui.preferences.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import lib.common.core.api.request.ReachMeNumbersUpdateTask;
import lib.common.core.util.AnalyticsHelper;
import core.common.app.util.Logger;
import lib.common.core.util.PhoneNumberHelper;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.ReachMeNumberManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.BaseActivity;
import com.voxox.voxdirect.R;

import java.util.Locale;

@Instrumented
public class AddReachMeNumberActivity extends BaseActivity implements View.OnClickListener
{


    private EditText numberField;
    private EditText labelField;
    private Button addButton;
    private ReachMeNumberManager reachMeManager;
    private TextView countryCodeLabel;
    private String countryCode;
    private String dialCode;

    /**
     * Defaults to adding when the addOrEdit extra is absent.
     */
    private boolean addMode = true;
    private FindMeNumber existingNumber;
    /**
     * Stays -1 in add mode; in edit mode it holds the list position the manager found for the
     * priority extra.
     */
    private int editPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        reachMeManager = new ReachMeNumberManager();

        if (getIntent().hasExtra("addOrEdit"))
        {
            addMode = getIntent().getBooleanExtra("addOrEdit", true);
        }

        if (!addMode)
        {
            // this is an edit of an existing reachme number.

            int priority = getIntent().getIntExtra("priorityToEdit", -1);

            // A missing priority extra becomes -1 and is passed on like any other priority; only a
            // negative position ends the screen.
            editPosition = reachMeManager.findPositionByPriority(priority);
            if (editPosition >= 0)
            {
                existingNumber = reachMeManager.getNumberAt(editPosition);
            }
            else
            {
                Logger.error("AddReachMeNumberActivity", "Invalid position to Edit.  Calling finish()");
                finish();
                // Returning here skips setContentView and binding, so no view field is set on a
                // screen that is already finishing.
                return;
            }
        }

        setContentView(R.layout.activity_add_reachme_number);

        setupActionBar();
        bindViews(savedInstanceState);
        setListeners();

        labelField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable e)
            {
                // Twenty or more characters marks the field with an error while typing; whether a
                // save goes ahead is decided separately by isValidLabel.
                if (e.length() > 19)
                {
                    labelField.setError(getResources().getString(R.string.user_label_error));
                }
            }
        });

        AnalyticsHelper.onActivityCreated(this);
    }


    private void setupActionBar()
    {
        int titleId = addMode ? R.string.reach_me_new_number_title : R.string.reach_me_edit_number_title;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
            actionBar.setTitle(getString(titleId));
        }
    }

    private void bindViews(Bundle savedInstanceState)
    {
        numberField = findViewById(R.id.reach_add_new_number_et);
        labelField = findViewById(R.id.reach_me_add_label);
        addButton = findViewById(R.id.reach_me_add_new_number_btn);
        countryCodeLabel = findViewById(R.id.country_code_selector);

        // After recreation the restored codes replace the session defaults, which keeps a country
        // chosen in the picker.
        if (savedInstanceState != null)
        {
            //put back the numbers
            dialCode = savedInstanceState.getString("dialCode");
            countryCode = savedInstanceState.getString("countryCode");
        }
        else
        {
            //set the defaults for dialCode and countryCode
            dialCode = SessionManager.INSTANCE.getFormattedNumber(this);
            countryCode = SessionManager.INSTANCE.getRegionCode();
        }

        String bareNumber = "";
        // In edit mode the existing number overrides those codes whenever its national part
        // parses. When parsing yields nothing, the full stored number is shown as it is and the
        // codes stay unchanged.
        if (!addMode)
        {
            String fullNumber = existingNumber.getNumber();
            bareNumber = PhoneNumberHelper.getNationalNumber(fullNumber);

            // split number into country code, etc... But dont blow away what we already got...
            if (!TextUtils.isEmpty(bareNumber))
            {
                dialCode = PhoneNumberHelper.getDialCode(fullNumber);
                countryCode = PhoneNumberHelper.getCountryForDialCode(dialCode).getCountryCode();
            }
            else
            {
                bareNumber = fullNumber;
            }
        }

        // The country name comes from a locale built from the country code alone, so it appears in
        // the device's display language.
        countryCodeLabel.setText(dialCode + " " + new Locale("", countryCode).getDisplayCountry());

        if (!addMode)
        {
            numberField.setText(bareNumber);
            labelField.setText(existingNumber.getLabel());
        }

        if (addButton != null)
        {
            String buttonText = getString(addMode ? R.string.reach_me_add_btn_txt : R.string.reach_me_edit_btn_txt);
            addButton.setText(buttonText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate)
    {
        //put the values into the bundle for later retrieval
        outstate.putString("countryCode", countryCode);
        outstate.putString("dialCode", dialCode);

        super.onSaveInstanceState(outstate);
    }

    private void setListeners()
    {
        addButton.setOnClickListener(this);
        countryCodeLabel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.reach_me_add_new_number_btn)
        {
            saveNumber();
        }
        else if (v.getId() == R.id.country_code_selector)
        {
            openCountrySelector(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 2433 is the request code used for the country picker.
        if (2433 == requestCode)
        {
            // Reports the return from the picker for every result, including a cancel.
            AnalyticsHelper.onActivityReturned(this);

            // On cancel, or when no data comes back, the previous dial code and country stay in
            // effect.
            if (resultCode == RESULT_OK && data != null)
            {
                countryCode = data.getStringExtra("SELECTED_COUNTRY");
                dialCode = data.getStringExtra("SELECTED_DIALING_CODE");
                Locale loc = new Locale("", countryCode);
                countryCodeLabel.setText(dialCode + " " + loc.getDisplayCountry());
            }
        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            hideKeyboard();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Focus and keyboard are requested on every resume, including the return from the country
        // picker.
        focusNumberField();
    }

    private void openCountrySelector(View v)
    {
        // The keyboard is hidden before opening the picker; onResume asks for it again on return.
        hideKeyboard();

        Intent next = new Intent(this, CountrySelectionActivity.class);
        next.putExtra("TITLE", getString(R.string.info_country_code_lower));
        next.putExtra("SELECTED_COUNTRY", countryCode);
        startActivityForResult(next, 2433);
        AnalyticsHelper.onActivityLeft(this);
    }

    private void saveNumber()
    {
        // Dial code and typed digits are joined with no separator; for example, a dial code "+1"
        // and input "555" give "+1555" for validation and saving.
        String number = dialCode + numberField.getText().toString();
        String label = labelField.getText().toString();
        // Checks run in order and stop at the first failure, which gets focus and the manager's
        // current error message.
        if (!reachMeManager.isValidNumber(number))
        {
            numberField.requestFocus();
            numberField.setError(reachMeManager.getErrorMessage());
        }
        else
            if (!reachMeManager.isValidLabel(label))
            {
                labelField.requestFocus();
                labelField.setError(reachMeManager.getErrorMessage());
            }
            else
            {
                hideKeyboard();
                // The list is backed up before the local change, so SaveNumberTask can restore it
                // if the request fails.
                reachMeManager.backupNumbers();
                if (addMode)
                {
                    reachMeManager.addNumber(number, label);
                }
                else
                {
                    reachMeManager.updateNumber(editPosition, number, label);
                }

                // The task receives the manager with the local add or edit already applied.
                AsyncTaskInstrumentation.execute(new SaveNumberTask(this, reachMeManager), new Void[0]);
            }
    }

    private void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
    }

    private void focusNumberField()
    {
        numberField.requestFocus();
        numberField.setSelection(numberField.getText().length());

        // Show keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Static, so it holds no implicit reference to the activity; it reaches the screen only
     * through activityReference and checks it first.
     */
    private static class SaveNumberTask extends ReachMeNumbersUpdateTask
    {
        public SaveNumberTask(AddReachMeNumberActivity activity, ReachMeNumberManager reachMeManager)
        {
            super(activity, reachMeManager);
        }

        @Override
        public void onResult(Integer result)
        {
            super.onResult(result);
            AddReachMeNumberActivity activity = (AddReachMeNumberActivity) activityReference.get();
            // The result is dropped when the screen is gone or finishing, so no view or manager of
            // a closed screen is touched.
            if (activity == null || activity.isFinishing())
                return;

            if (result == 0)
            {
                activity.finish();
            }
            else
            {
                // Undoes the local add or edit made in saveNumber.
                activity.reachMeManager.restoreNumbers();

                String errorMessage = getErrorMessage();
                // The error is shown on the number field only when the task supplies a non-empty
                // message.
                if (!TextUtils.isEmpty(errorMessage))
                {
                    activity.numberField.setError(errorMessage);
                }
            }
        }
    }
}
