/*
 * Drives the app through Robolectric the way a user sees it. setUp adds one account, "alice", with
 * one contact, and stores one missed call from that contact, so each list on the main screen has
 * exactly one entry. The first test starts at the launcher intent, skips the welcome tour, signs
 * in, and visits the contacts, calls and settings tabs. The second test starts MainActivity
 * directly and checks tab state, the title and the fragment kept after recreation. Each click is
 * followed by idle(), so fragment changes posted to the main looper are applied before the
 * container is read.
 */
package com.belrorix.voxox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.belrorix.voxox.TestSupport.open;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.ui.contactlist.ContactListFragment;
import com.belrorix.voxox.ui.login.LoginActivity;
import com.belrorix.voxox.ui.login.SignInActivity;
import com.belrorix.voxox.ui.preferences.SettingsFragment;
import com.belrorix.voxox.ui.voicemail.CallsFragment;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The app as a user meets it: launcher, tour, prompt, sign-in, then the main screen's three screens. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        // The account gets its own number and one contact with extension "201", which yields the
        // single contacts row checked later.
        AccountService.getInstance().addAccount("alice", "secret123", "sip-secret", true)
                .setNumber("+15550100001").addContact("Bob Stone", "+15550100002", "201");
        // The date is given as a plain number of seconds.
        DatabaseManager.INSTANCE.saveCalls(List.of(new SimpleCall.Builder().setUid("c1").setNumber("+15550100002")
                .setFromName("Bob Stone").setType(CallLog.Calls.MISSED_TYPE).setDate(1_700_000_000L).build()));
    }

    /**
     * Runs all work queued on the main looper, such as fragment transactions posted by tab clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Whatever fragment currently fills main_container, or null if none is there.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void fromTheLauncherThroughTourPromptAndSignInToContactsCallsAndSettings() {
        // The manifest must make LoginActivity the launcher entry point.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        idle();
        assertEquals(context.getString(R.string.welcome_tour_title_1), text(launcher.findViewById(R.id.welcomeTour_title)));

        // Skipping the tour leads to the pre-login prompt, whose login action opens
        // SignInActivity.
        launcher.findViewById(R.id.welcomeTour_skip).performClick();
        idle();
        SignInActivity signIn = open(launcher, launcher.findViewById(R.id.preLoginPrompt_action_login), SignInActivity.class);
        ((EditText) signIn.findViewById(R.id.signIn_username)).setText("alice");
        ((EditText) signIn.findViewById(R.id.signIn_password)).setText("secret123");
        // Signing in with the credentials from setUp is what opens MainActivity.
        MainActivity main = open(signIn, signIn.findViewById(R.id.signIn_action), MainActivity.class);

        // Contacts is the first screen after sign-in.
        assertTrue(shown(main) instanceof ContactListFragment);
        ListView contacts = main.findViewById(R.id.contact_list);
        assertEquals(1, contacts.getAdapter().getCount());
        View contact = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Bob Stone", text(contact.findViewById(android.R.id.text1)));

        main.findViewById(R.id.main_tab_calls).performClick();
        idle();
        assertTrue(shown(main) instanceof CallsFragment);
        RecyclerView calls = main.findViewById(R.id.Calls_list);
        assertEquals(1, calls.getAdapter().getItemCount());

        main.findViewById(R.id.main_tab_settings).performClick();
        idle();
        assertTrue(shown(main) instanceof SettingsFragment);
        ListView settings = (ListView) shown(main).requireView();
        // Six adapter rows, the first being the section header with the settings section title.
        assertEquals(6, settings.getAdapter().getCount());
        assertEquals(context.getString(R.string.settings_section_title),
                text(settings.getAdapter().getView(0, null, settings).findViewById(R.id.settings_section_listitem_tv)));
    }

    @Test
    public void theMainScreenShowsOneScreenAtATimeAndKeepsItWhenRecreated() {
        // Started without any sign-in; contacts is the initial tab, so its button starts disabled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertFalse(main.findViewById(R.id.main_tab_contacts).isEnabled());

        main.findViewById(R.id.main_tab_settings).performClick();
        idle();
        // Exactly one fragment means the contacts screen was replaced rather than stacked.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(main) instanceof SettingsFragment);
        // The current tab's button is disabled and the others are enabled; the activity title
        // follows the tab.
        assertFalse(main.findViewById(R.id.main_tab_settings).isEnabled());
        assertTrue(main.findViewById(R.id.main_tab_contacts).isEnabled());
        assertEquals(context.getString(R.string.main_tab_settings), main.getTitle().toString());

        // After recreation the settings screen is restored, still as the only fragment.
        main = controller.recreate().get();
        idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(main) instanceof SettingsFragment);
    }
}
