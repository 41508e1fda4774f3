/*
 * Shows one of three screens at a time in the main container, chosen by three buttons. onCreate
 * connects every button in TABS to onClick and, on a first start only, acts as if the contacts
 * button were tapped. onClick makes a new fragment for the tapped button and puts it in the
 * container. It then disables that button, enables the others, and uses the button's text as the
 * title.
 */
package com.belrorix.voxox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.belrorix.voxox.ui.contactlist.ContactListFragment;
import com.belrorix.voxox.ui.preferences.SettingsFragment;
import com.belrorix.voxox.ui.voicemail.CallsFragment;
import com.voxox.voxdirect.R;

/**
 * The main screen, opened by the start after a successful sign-in: the contact list, the calls screen
 * and the settings screen, one at a time in one container, switched by three buttons.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{
    private static final int[] TABS = {R.id.main_tab_contacts, R.id.main_tab_calls, R.id.main_tab_settings};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int tab : TABS)
        {
            findViewById(tab).setOnClickListener(this);
        }
        // After a restart the fragment manager restores the screen that was shown, so the default
        // tap happens only on a first start; without this check a new contact list would replace
        // the restored screen.
        if (savedInstanceState == null)
        {
            onClick(findViewById(R.id.main_tab_contacts));
        }
    }

    /** Shows the tapped button's screen; the current one's button is disabled. */
    @Override
    public void onClick(View tab)
    {
        Fragment screen;
        if (tab.getId() == R.id.main_tab_calls)
        {
            screen = new CallsFragment();
        }
        else if (tab.getId() == R.id.main_tab_settings)
        {
            screen = new SettingsFragment();
        }
        else
        {
            // Any id other than the calls or settings button falls through to the contact list,
            // the contacts button included.
            screen = new ContactListFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, screen).commit();
        for (int id : TABS)
        {
            // Only the tapped button ends up disabled, so the screen already shown can't be opened
            // again on top of itself.
            findViewById(id).setEnabled(id != tab.getId());
        }
        // Every view listed in TABS must be a Button, or this cast fails.
        setTitle(((Button) tab).getText());
    }
}
