/*
 * Tests the login flow under Robolectric. The app is started through its launcher intent and taken
 * through the welcome tour to the pre-login prompt. From the prompt the tests open sign-in, number
 * choice and the environment chooser, and they also check the sign-up links. Each test begins from
 * the state setUp builds, which is one active stored account. Work the screens post to the main
 * looper only lands after an explicit idle, so every action that posts a result is followed by
 * idling before its assertions.
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.AppState;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.ui.MainActivity;
import com.belrorix.voxox.ui.welcome.WelcomeTourFragment;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.belrorix.voxox.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the Robolectric runner so Android framework classes and resources work in a local JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context context;

    @Before
    public void setUp() {
        // Every test uses the context this returns; the account added next is the one the sign-in
        // and prompt tests rely on.
        context = TestSupport.reset();
        // The final true makes alice active; the inactive-account cases either flip this flag
        // later or add a second account with false.
        AccountService.getInstance().addAccount("alice", "secret123", "sip-secret", true);
    }

    /** Starts the app as the launcher does and lets the posted results land. */
    private LoginActivity launch() {
        // Asking the package manager for the launcher entry checks that the manifest really routes
        // launch to LoginActivity, instead of building the activity directly.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, resume and visible, so whatever
        // fragment it chooses is attached before the looper is idled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Results posted during startup are only delivered when the paused main looper is idled;
        // without this the tour or prompt may not yet be shown.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Records first launch as done before launching, so the activity shows the prompt directly;
     * launch alone on a fresh state shows the welcome tour instead.
     */
    private LoginActivity launchOnPrompt() {
        SessionManager.INSTANCE.disableFirstLaunch(context);
        return launch();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first and returns true at the first ProgressBar that is shown;
     * isShown also needs every ancestor visible, so a hidden container hides its bar.
     */
    private static boolean progressShown(View view) {
        if (view instanceof ProgressBar) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (progressShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The resumed child fragment is the ViewPager page currently on screen; null when no page is
     * resumed.
     */
    private static Fragment resumedPage(WelcomeTourFragment tour) {
        for (Fragment page : tour.getChildFragmentManager().getFragments()) {
            if (page.isResumed()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void firstLaunchShowsTheTourWhoseSkipEndsInThePrompt() {
        LoginActivity activity = launch();
        WelcomeTourFragment tour = (WelcomeTourFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Fragment first = resumedPage(tour);
        assertEquals(context.getString(R.string.welcome_tour_title_1),
                ((TextView) first.requireView().findViewById(R.id.welcomeTour_title)).getText().toString());
        // Auto sync is on while the tour is showing; skipping switches it off, as checked after
        // the click.
        assertTrue(SessionManager.INSTANCE.isAutoSyncFlagOn());

        first.requireView().findViewById(R.id.welcomeTour_skip).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(SessionManager.INSTANCE.isAutoSyncFlagOn());
        // Skip jumps the pager straight to index 3, the page holding the prompt fragment.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        Fragment prompt = resumedPage(tour);
        assertTrue(prompt instanceof PreLoginPromptFragment);
        assertEquals(View.VISIBLE, prompt.requireView().findViewById(R.id.preLoginPrompt_action_login).getVisibility());

        // A second launch in the same test sees first launch already recorded, so the content
        // fragment is the prompt itself rather than the tour.
        assertTrue(launch().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PreLoginPromptFragment);
    }

    @Test
    public void promptShowsWhatTheUserAndAppStateAllowAndEachButtonOpensItsScreen() {
        LoginActivity activity = launchOnPrompt();
        assertTrue(((ImageView) activity.findViewById(R.id.preLoginPrompt_launch_logo_login)).getDrawable() != null);
        // The version label shows 1.0 in this test build, and no progress is shown while the
        // prompt is idle.
        assertEquals("1.0", text(activity, R.id.preLoginPrompt_applicationVersion));
        assertEquals(View.GONE, activity.findViewById(R.id.preLoginPrompt_progressbar).getVisibility());
        // This build allows sign-up, so the sign-up-elsewhere info stays hidden.
        assertTrue(AppState.INSTANCE.isSignUpEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.preLoginPrompt_info_login).getVisibility());

        // Each prompt button is expected to start its own screen class; open returns that screen
        // typed, as later tests use it.
        open(activity, activity.findViewById(R.id.preLoginPrompt_action_login), SignInActivity.class);
        open(activity, activity.findViewById(R.id.preLoginPrompt_action_choose_number), ChooseNumberActivity.class);
        open(activity, activity.findViewById(R.id.preLoginPrompt_environment_chooser), EnvironmentChooserActivity.class);
    }

    @Test
    public void promptKeepsSignInHiddenForAnInactiveAccountOrAnEndedSession() {
        // Signing in first leaves a session for the prompt to judge; making the account inactive
        // afterwards hides login and choose-number while the environment chooser stays visible.
        assertTrue(TestSupport.signIn("alice", "secret123"));
        AccountService.getInstance().getAccount("alice").setActive(false);
        LoginActivity inactive = launchOnPrompt();
        assertEquals(View.GONE, inactive.findViewById(R.id.preLoginPrompt_action_login).getVisibility());
        assertEquals(View.GONE, inactive.findViewById(R.id.preLoginPrompt_action_choose_number).getVisibility());
        assertEquals(View.VISIBLE, inactive.findViewById(R.id.preLoginPrompt_environment_chooser).getVisibility());

        // Resetting the account service removes alice entirely, so the earlier session no longer
        // matches any account; first launch is already recorded, so launch goes straight to the
        // prompt.
        AccountService.getInstance().reset();
        LoginActivity ended = launch();
        assertEquals(View.GONE, ended.findViewById(R.id.preLoginPrompt_action_login).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.preLoginPrompt_progressbar).getVisibility());
    }

    @Test
    public void signInWithAStoredAccountOpensTheMainScreen() {
        LoginActivity prompt = launchOnPrompt();
        SignInActivity signIn = open(prompt, prompt.findViewById(R.id.preLoginPrompt_action_login), SignInActivity.class);
        // The padded username checks that surrounding spaces are trimmed before lookup, since the
        // message and the saved session both use plain alice.
        type(signIn, R.id.signIn_username, " alice ");
        type(signIn, R.id.signIn_password, "secret123");
        List<Runnable> queued = new ArrayList<>();
        // Swapping the app executor for a list collector holds back the background sign-in step,
        // so the progress bar can be seen while the work is pending.
        VoxoxApp.setExecutor(queued::add);
        signIn.findViewById(R.id.signIn_action).performClick();
        assertTrue(progressShown(signIn.getWindow().getDecorView()));
        // Runs the captured sign-in work on the test thread; its result reaches the screen only
        // after the idle that follows.
        queued.get(0).run();
        shadowOf(getMainLooper()).idle();

        assertFalse(progressShown(signIn.getWindow().getDecorView()));
        assertEquals(context.getString(R.string.info_signed_in, "alice"), text(signIn, R.id.signIn_message));
        // On success the screen starts MainActivity, finishes itself and leaves the app logged in
        // as alice.
        assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        assertTrue(AppState.INSTANCE.isLoggedIn());
        assertEquals("alice", SessionManager.INSTANCE.getUsername(context));
    }

    @Test
    public void signInRefusesAWrongPasswordAnEmptyFieldAndAnInactiveAccount() {
        // Built directly rather than through the prompt, since only the sign-in screen's own
        // checks matter here.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Each row holds username, password and expected message; both empty-field rows expect the
        // same missing-credentials text, whichever field is blank.
        String[][] cases = {
                { "alice", "wrong-pass", "The username or password is incorrect." },
                { "alice", "", context.getString(R.string.error_credentials_missing) },
                { "", "secret123", context.getString(R.string.error_credentials_missing) },
                { "bob", "secret123", "This account is not active." } };
        // bob has a correct password but is added inactive, so his refusal comes from the active
        // check rather than the password check.
        AccountService.getInstance().addAccount("bob", "secret123", "", false);
        for (String[] c : cases) {
            type(signIn, R.id.signIn_username, c[0]);
            type(signIn, R.id.signIn_password, c[1]);
            signIn.findViewById(R.id.signIn_action).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(c[2], text(signIn, R.id.signIn_message));
        }
        // None of the four refused attempts may start another screen, finish the sign-in screen or
        // log in.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
        assertFalse(AppState.INSTANCE.isLoggedIn());
    }

    @Test
    public void chooseNumberShowsTheFreeNumberOrWhyThereIsNone() {
        // Registers free-number data; the pattern 7777 matches the second number, which is the one
        // the found message must name.
        AccountService.getInstance().addFreeNumber("+15550101234", "+15550107777");
        LoginActivity prompt = launchOnPrompt();
        ChooseNumberActivity choose = open(prompt, prompt.findViewById(R.id.preLoginPrompt_action_choose_number), ChooseNumberActivity.class);
        // Each row is a pattern and the expected result: a matching suffix shows the number, a
        // pattern with no match is quoted back, and an empty pattern asks for one.
        String[][] cases = {
                { "7777", context.getString(R.string.info_number_found, "+15550107777") },
                { "999", "No free number matches \"999\"." },
                { "", "Enter a number pattern." } };
        for (String[] c : cases) {
            type(choose, R.id.chooseNumber_pattern, c[0]);
            choose.findViewById(R.id.chooseNumber_action).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(c[1], text(choose, R.id.chooseNumber_result));
        }
    }

    @Test
    public void environmentChooserStoresThePickAndOnlyTheLastRowEnablesDebug() {
        LoginActivity prompt = launchOnPrompt();
        EnvironmentChooserActivity chooser = open(prompt, prompt.findViewById(R.id.preLoginPrompt_environment_chooser), EnvironmentChooserActivity.class);
        ListView list = chooser.findViewById(R.id.environment_list);
        // Clicking row 1 stores its name under KEY_ENVIRONMENT, and row 1 reads Staging in this
        // list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Staging", chooser.getSharedPreferences(EnvironmentChooserActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(EnvironmentChooserActivity.KEY_ENVIRONMENT, null));
        // A fresh chooser reads the stored pick back and checks row 1, so the choice outlives the
        // activity that made it.
        ListView reopened = Robolectric.buildActivity(EnvironmentChooserActivity.class).setup().get().findViewById(R.id.environment_list);
        assertEquals(1, reopened.getCheckedItemPosition());

        // Index of the final row; a long press on the row before it must leave debug off, while a
        // long press on this row turns it on.
        int last = list.getCount() - 1;
        // The long-click listener is called directly with the row view, its position and an id
        // equal to the position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(last - 1), last - 1, last - 1);
        assertFalse(SessionManager.INSTANCE.isDebugEnabled(context));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(last), last, last);
        assertTrue(SessionManager.INSTANCE.isDebugEnabled(context));
    }

    @Test
    public void signUpOpensTheAddressWithTrackingParameters() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The built-in sign-up button opens the default address with utm_source=Android and
        // utm_medium=MobileApp added as query parameters.
        signIn.findViewById(R.id.signIn_sign_up).performClick();
        assertEquals(Uri.parse("https://example.com/signup?utm_source=Android&utm_medium=MobileApp"),
                shadowOf(signIn).getNextStartedActivity().getData());

        // An address with no query of its own gets the same two parameters after a question mark,
        // sent as an ACTION_VIEW intent.
        LoginUtils.launchSignUp(signIn, "https://example.com/join");
        Intent added = shadowOf(signIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, added.getAction());
        assertEquals(Uri.parse("https://example.com/join?utm_source=Android&utm_medium=MobileApp"), added.getData());

        // Clears earlier log lines so the check below only sees what the empty-address call
        // writes.
        ShadowLog.clear();
        // An empty address starts no activity and logs an error under the LoginUtils tag instead.
        LoginUtils.launchSignUp(signIn, "");
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("LoginUtils").stream().anyMatch(log -> log.type == android.util.Log.ERROR));
    }
}
