/*
 * Tests adding and editing reach-me numbers. The screen picks a country code through
 * CountrySelectionActivity, checks the number and label, and saves through the account service and
 * the local database. Every test starts with bob signed in with his own number and one reach-me
 * number, Office, at priority 1. Without extras the screen adds a number; addOrEdit false with
 * priorityToEdit edits the stored one. AsyncTask work runs inline and save idles the looper, so
 * results are final when they are asserted.
 */
package com.belrorix.voxox.ui.preferences.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddReachMeNumberActivityTest {

    private AccountService.Account account;

    @Before
    public void setUp() {
        TestSupport.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        account = AccountService.getInstance().addAccount("bob", "secret123", "sip", true)
                .setNumber("+14155550100")
                .addReachMeNumber("+14155550111", "Office");
        assertTrue(TestSupport.signIn("bob", "secret123"));
    }

    @Test
    public void addsNumberWithPickedCountry() {
        AddReachMeNumberActivity activity = Robolectric.buildActivity(AddReachMeNumberActivity.class).setup().get();

        activity.findViewById(R.id.country_code_selector).performClick();
        // The selector starts the country list for a result and passes the lower-case country code
        // title as EXTRA_TITLE.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(activity.getString(R.string.info_country_code_lower), pick.getStringExtra(CountrySelectionActivity.EXTRA_TITLE));
        CountrySelectionActivity chooser = Robolectric.buildActivity(CountrySelectionActivity.class, pick).setup().get();
        ListView countries = chooser.findViewById(R.id.country_list);
        int gb = -1;
        // Scans every row for region GB; the last match wins, and gb stays -1 if none is listed.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("GB".equals(((CountrySelectionActivity.Country) countries.getItemAtPosition(i)).regionCode)) {
                gb = i;
            }
        }
        // Clicked by position with no row view, which is all the list's listener needs.
        countries.performItemClick(null, gb, gb);
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result back to the add screen as the framework would on return.
        shadowOf(activity).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The selector shows the dial code followed by the country's display name in the default
        // locale.
        assertEquals("+44 " + new Locale("", "GB").getDisplayCountry(), ((TextView) activity.findViewById(R.id.country_code_selector)).getText().toString());

        // The spaces in the entered number are dropped when it is joined with +44.
        save(activity, "20 7946 0958", "London");

        assertTrue(activity.isFinishing());
        List<FindMeNumber> stored = account.getReachMeNumbers();
        assertEquals(2, stored.size());
        assertEquals("+442079460958", stored.get(1).getNumber());
        assertEquals("London", stored.get(1).getLabel());
        // The new number goes after Office and gets the next priority, 2.
        assertEquals(2, stored.get(1).getPriority());
        assertEquals("+442079460958", DatabaseManager.INSTANCE.getFindMeNumbers().get(1).getNumber());
    }

    @Test
    public void editsNumberAtPriority() {
        AddReachMeNumberActivity activity = Robolectric.buildActivity(AddReachMeNumberActivity.class,
                edit().putExtra("priorityToEdit", 1)).setup().get();
        assertEquals("4155550111", ((EditText) activity.findViewById(R.id.reach_add_new_number_et)).getText().toString());
        assertEquals("Office", ((EditText) activity.findViewById(R.id.reach_me_add_label)).getText().toString());

        save(activity, "4155550122", "Desk");

        assertTrue(activity.isFinishing());
        List<FindMeNumber> stored = account.getReachMeNumbers();
        // Editing replaces the number in place, so the list still holds one entry.
        assertEquals(1, stored.size());
        assertEquals("+14155550122", stored.get(0).getNumber());
        assertEquals("Desk", stored.get(0).getLabel());
        assertEquals("Desk", DatabaseManager.INSTANCE.getFindMeNumbers().get(0).getLabel());
    }

    @Test
    public void refusesBadInputAndMissingPriority() {
        AddReachMeNumberActivity activity = Robolectric.buildActivity(AddReachMeNumberActivity.class,
                edit().putExtra("priorityToEdit", 1)).setup().get();
        EditText number = activity.findViewById(R.id.reach_add_new_number_et);
        EditText label = activity.findViewById(R.id.reach_me_add_label);

        // Two digits are too few for a valid number, so only the number field gets an error.
        save(activity, "12", "Home");
        assertEquals(activity.getString(R.string.reach_me_invalid_number), String.valueOf(number.getError()));
        // Cleared so the next check can show that a valid number leaves no error.
        number.setError(null);

        // This label is exactly twenty characters long and is refused as too long, while the valid
        // number raises no error.
        save(activity, "4155550122", "A label of twenty ch");
        assertNull(number.getError());
        assertEquals(activity.getString(R.string.user_label_error), String.valueOf(label.getError()));

        assertFalse(activity.isFinishing());
        assertEquals("+14155550111", account.getReachMeNumbers().get(0).getNumber());

        // Edit mode without priorityToEdit finishes during create, before setup could go further.
        Activity missing = Robolectric.buildActivity(AddReachMeNumberActivity.class, edit()).create().get();
        assertTrue(missing.isFinishing());
        // A priority with no stored number also finishes during create.
        Activity unknown = Robolectric.buildActivity(AddReachMeNumberActivity.class,
                edit().putExtra("priorityToEdit", 7)).create().get();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void refusalRestoresNumbersAndShowsMessage() {
        AddReachMeNumberActivity activity = Robolectric.buildActivity(AddReachMeNumberActivity.class,
                edit().putExtra("priorityToEdit", 1)).setup().get();

        // The account's own number passes the local checks but is refused by the service.
        save(activity, "4155550100", "Mine");

        assertFalse(activity.isFinishing());
        assertEquals("+14155550100 is this account's own number.",
                String.valueOf(((EditText) activity.findViewById(R.id.reach_add_new_number_et)).getError()));
        // After the refusal the local table matches the service's list again, so Office is still
        // there.
        List<FindMeNumber> local = DatabaseManager.INSTANCE.getFindMeNumbers();
        assertEquals(1, local.size());
        assertEquals("+14155550111", local.get(0).getNumber());
        assertEquals("Office", local.get(0).getLabel());
        assertEquals("+14155550111", account.getReachMeNumbers().get(0).getNumber());
    }

    private static Intent edit() {
        // addOrEdit false puts the screen in edit mode; callers add priorityToEdit to pick the
        // number.
        return new Intent().putExtra("addOrEdit", false);
    }

    private static void save(AddReachMeNumberActivity activity, String number, String label) {
        ((EditText) activity.findViewById(R.id.reach_add_new_number_et)).setText(number);
        ((EditText) activity.findViewById(R.id.reach_me_add_label)).setText(label);
        activity.findViewById(R.id.reach_me_add_new_number_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
