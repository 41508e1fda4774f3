/*
 * Picks the first login fragment on a fresh start and turns each LoginListener callback into the
 * launch of its own activity: sign-in, number choice or environment chooser.
 */
package com.belrorix.voxox.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.welcome.WelcomeTourFragment;

/**
 * The launcher. The first launch shows the welcome tour, which ends in the pre-login prompt; later
 * launches open on the prompt. The login fragments reach this activity as their LoginListener.
 */
public class LoginActivity extends BaseActivity implements BaseLoginFragment.LoginListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the fragment shown before.
        if (savedInstanceState == null)
        {
            BaseLoginFragment first = new PreLoginPromptFragment();
            // The flag is cleared before the tour is shown, so the tour appears on one launch
            // only, even if the user leaves it halfway.
            if (SessionManager.INSTANCE.isFirstLaunch(this))
            {
                SessionManager.INSTANCE.disableFirstLaunch(this);
                first = new WelcomeTourFragment();
            }
            // The fragment goes straight into the window's content view, so this activity inflates
            // no layout of its own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, first).commit();
        }
    }

    @Override
    public void onLogin()
    {
        startActivity(new Intent(this, SignInActivity.class));
    }

    @Override
    public void onChooseNumber()
    {
        startActivity(new Intent(this, ChooseNumberActivity.class));
    }

    @Override
    public void onEnvironmentChooser()
    {
        startActivity(new Intent(this, EnvironmentChooserActivity.class));
    }
}
