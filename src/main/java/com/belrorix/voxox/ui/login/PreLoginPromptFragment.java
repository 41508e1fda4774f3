/*
 * Shows the first login screen: the logo and version, three buttons that hand navigation to the
 * host through LoginListener, and hint text. Which buttons and text appear depends on the user
 * fetched by the activity-scoped UserViewModel. onCreate() attaches observers, onCreateView()
 * fills the view fields they use, and each onResume() starts a fresh fetch whose result reaches
 * onUserChanged().
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import common.core.app.util.VersionUtils;

import com.belrorix.voxox.internal.AppState;
import com.belrorix.voxox.internal.datatypes.User;
import com.voxox.voxdirect.R;

public class PreLoginPromptFragment extends BaseLoginFragment implements View.OnClickListener {

    private Button loginButton;
    private Button chooseNumberButton;
    private Button environmentButton;
    private UserViewModel viewModel;
    private TextView infoText;
    private ProgressBar progressBar;

    private void refreshViews() {

    }

    /**
     * Loads the font file from the app's assets on every call; it is used only on the branded
     * path.
     */
    private Typeface loadTypeface( Activity activity ) {
        return Typeface.createFromAsset( activity.getAssets(), "Roboto-Regular.ttf");
    }

    /**
     * Unboxes the flag, so a null value would throw; the view model posts only true or false. For
     * example, true makes the progress bar VISIBLE and false makes it GONE.
     */
    private void setLoading ( final Boolean isLoading )
    {
        int visibility = View.GONE;

        if ( isLoading ) {
            visibility = View.VISIBLE;
        }
        progressBar.setVisibility ( visibility );
    }

    private void onUserChanged ( final User user)
    {

    // A failed fetch posts null, so the buttons keep their current state.
    if ( user == null ) {
        return;
    }
        updateButtons ( user );

    }

    private void updateButtons ( final User user )
    {

        int visibility = View.GONE;
        final FragmentActivity activity = getActivity();

        // Nothing changes unless the fragment still has an activity, passes isAdded(), and the user is
        // active.
        if ( (null != activity) && isAdded() && user.isActive() ) {

            // Branded builds only restyle the info text; the choose-number button is considered
            // only when the build is not branded and number selection is enabled.
            if ( AppState.INSTANCE.isBranded() ) {

                infoText.setTypeface(loadTypeface(activity));

            } else if ( !AppState.INSTANCE.isNumberSelectionDisabled() ) {
                visibility = View.VISIBLE;
                chooseNumberButton.setVisibility(visibility);
            }

            // Buttons are only made visible here, never hidden, so a button not shown by this
            // method keeps the visibility the layout gives it.
            loginButton.setVisibility ( View.VISIBLE );

            // The hint shows only when sign-up is off, nobody is logged in and number selection is
            // allowed.
            if ( !AppState.INSTANCE.isSignUpEnabled() && !AppState.INSTANCE.isLoggedIn() && !AppState.INSTANCE.isNumberSelectionDisabled() ) {
                visibility = View.VISIBLE;
                infoText.setVisibility ( visibility );
            }
        }
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the user again each time onResume() runs, so the buttons follow the latest account
        // state.
        viewModel.loadUser();
    }

    @Override
    public void onCreate ( final Bundle savedInstance )
    {
        super.onCreate ( savedInstance );
        // Scoped to the owner from requireActivity(), so fragments sharing that owner share user and loading
        // state.
        viewModel = new ViewModelProvider ( requireActivity() ).get ( UserViewModel.class );
        // Observers use the fragment as lifecycle owner, so they fire only once it is started,
        // after onCreateView() has set progressBar and the other view fields.
        viewModel.getLoading ().observe ( this, loading -> setLoading(loading) );
        viewModel.getUser().observe ( this, user -> onUserChanged( user) );
    }

    @Override
    public void onClick(View v) {
        // Ids other than those of the three buttons fall through with no action.
        final int id = v.getId();

        if ( R.id.preLoginPrompt_action_choose_number == id  ) {
            listener.onChooseNumber();
        }
        else if ( R.id.preLoginPrompt_action_login == id  ) {
            listener.onLogin();
        }
        else if ( R.id.preLoginPrompt_environment_chooser == id  ) {
            listener.onEnvironmentChooser();
        }

    }


    @Override
    public View onCreateView ( final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState )
    {
        final View theView = inflater.inflate( R.layout.activity_pre_login_prompt, parent, false );


        this.infoText = theView.findViewById( R.id.preLoginPrompt_info_login );
        this.loginButton = theView.findViewById( R.id.preLoginPrompt_action_login );
        this.chooseNumberButton = theView.findViewById( R.id.preLoginPrompt_action_choose_number );
        this.environmentButton = theView.findViewById( R.id.preLoginPrompt_environment_chooser );
        this.progressBar = theView.findViewById ( R.id.preLoginPrompt_progressbar );


        ImageView  logo = theView.findViewById( R.id.preLoginPrompt_launch_logo_login );
        logo.setImageResource ( R.drawable.main_logo );

        TextView versionText = theView.findViewById ( R.id.preLoginPrompt_applicationVersion );
        versionText.setText( VersionUtils.getVersionName() );

        // All three buttons route to onClick(), which tells them apart by view id.
        loginButton.setOnClickListener ( this );
        chooseNumberButton.setOnClickListener( this );
        environmentButton.setOnClickListener ( this );
        refreshViews();
        return theView;
    }
}
