/*
 * Shows the environment names from a string-array resource as a single-choice list, checks the one
 * stored in a private preferences file, and stores the name of each tapped row there. The list
 * built in onCreate is also the adapter's data, so a row position in onItemClick indexes the same
 * name shown on screen. Long presses go to a LastItemLongClickListener that is handed this
 * activity.
 */
package com.belrorix.voxox.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.BaseActivity;
import com.voxox.voxdirect.R;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the server environments of the string-array setting and stores the one picked. A long
 * press on the last row enables debug mode.
 */
public class EnvironmentChooserActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /** Preferences file and key under which the picked environment is stored. */
    public static final String PREFS_NAME = "EnvironmentPref";
    public static final String KEY_ENVIRONMENT = "environment";

    List<String> environments;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environment_chooser);
        setTitle(R.string.title_environment_chooser);

        // Arrays.asList keeps the resource order, so list index and row position always agree.
        environments = Arrays.asList(getResources().getStringArray(R.array.environments));

        ListView environmentList = findViewById(R.id.environment_list);
        environmentList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        environmentList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, environments));

        // With nothing stored, the first name is the default, so a fresh install checks row 0. A
        // stored name missing from the current array gives -1, and no row is checked. The array
        // must not be empty, or get(0) throws.
        int stored = environments.indexOf(environmentPrefs().getString(KEY_ENVIRONMENT, environments.get(0)));
        if (stored >= 0)
        {
            environmentList.setItemChecked(stored, true);
        }

        environmentList.setOnItemClickListener(this);
        environmentList.setOnItemLongClickListener(new LastItemLongClickListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The single-choice list has already moved its check to the tapped row.
        environmentPrefs().edit().putString(KEY_ENVIRONMENT, environments.get(position)).apply();
    }

    /**
     * Package-private, so classes of this package can reach it. It sets the session's debug flag
     * for this context and confirms with a short toast.
     */
    void enableDebugMode()
    {
        SessionManager.INSTANCE.setDebugFlag(this, true);
        Toast.makeText(this, R.string.info_debug_mode_enabled, Toast.LENGTH_SHORT).show();
    }

    private SharedPreferences environmentPrefs()
    {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
