/*
 * Tests the SMS sender-id settings screen under Robolectric. setUp resets shared state, creates an
 * account with sender ids 11 and 12, and signs in. It then starts the activity and drains the main
 * looper so the list rows exist before any test reads them. The tests click, long-press and tap
 * the info button, then check four things: which row shows the check mark, the account's selected
 * id, the latest toast, and the clipboard or dialog. The first test swaps the app executor for a
 * queue, which lets it check the screen both before and after the background update has run.
 */
package com.belrorix.voxox.ui.preferences.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;
import lib.common.core.auth.PasswordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SmsSenderIdActivityTest {

    /**
     * Collects the tasks that VoxoxApp would otherwise run once the executor is set to
     * background::add, so the test decides when the update work runs.
     */
    private final ArrayDeque<Runnable> background = new ArrayDeque<>();
    private AccountService.Account account;
    private SmsSenderIdActivity activity;
    private ListView list;
    private String userId;

    @Before
    public void setUp() throws AccountService.Refusal {
        TestSupport.reset();
        // The tests expect id 11, the first one added, to be the selected sender id before any
        // click.
        account = AccountService.getInstance().addAccount("carol", "secret123", "sip", true)
                .addSenderId(11, "+14155550111")
                .addSenderId(12, "+14155550122");
        assertTrue(TestSupport.signIn("carol", "secret123"));
        // A second sign-in made directly with the encoded password gives the user id that the
        // stored session profile is later compared against.
        userId = AccountService.getInstance().signIn("carol", PasswordHelper.encode("secret123")).getUserId();
        activity = Robolectric.buildActivity(SmsSenderIdActivity.class).setup().get();
        // The activity fills its list through work posted to the paused main looper, so that work
        // must run before the list is looked up.
        idle();
        list = activity.findViewById(R.id.settings_section_listview);
    }

    @Test
    public void tappingAnotherSenderIdSendsUpdateAndMarksIt() {
        assertEquals(activity.getString(R.string.title_sms_id),
                ((TextView) activity.findViewById(R.id.settings_section_listitem_title)).getText().toString());
        // Rows show the stored E.164 numbers in national format, so "+14155550111" appears as
        // "(415) 555-0111".
        assertRows("(415) 555-0111", "(415) 555-0122");
        assertChecked(0);

        // From here on, background work is only queued, so right after the click row 1 is checked
        // and the progress bar is shown while the account still holds 11.
        VoxoxApp.setExecutor(background::add);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.caller_id_progressbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.caller_id_info).getVisibility());
        assertChecked(1);
        assertEquals(11, account.getSelectedSenderId());

        // Each task may post results to the main looper and may queue further tasks, so the looper
        // is drained after every task and the loop runs until nothing is left.
        while (!background.isEmpty()) {
            background.poll().run();
            idle();
        }
        assertEquals(12, account.getSelectedSenderId());
        assertEquals(View.GONE, activity.findViewById(R.id.caller_id_progressbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.caller_id_info).getVisibility());
        assertEquals(activity.getString(R.string.info_sender_id_updated), ShadowToast.getTextOfLatestToast());
        assertChecked(1);
        // The profile saved after the change keeps the account's user id.
        assertEquals(userId, SessionManager.INSTANCE.getStoredUserId(VoxoxApp.getAppContext()));
    }

    @Test
    public void signInKeepsTheUserIdAndARefusedChangeKeepsTheCheckOnTheSelectedOne() {
        assertEquals(userId, SessionManager.INSTANCE.getStoredUserId(VoxoxApp.getAppContext()));

        // With the account inactive the change is refused: the error toast shows, the selection
        // stays 11, and the check mark returns to row 0.
        account.setActive(false);
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(activity.getString(R.string.error_sender_id_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(11, account.getSelectedSenderId());
        assertChecked(0);
    }

    @Test
    public void longPressCopiesAndInfoButtonShowsDialog() {
        // A long press copies the row's formatted number but leaves both the selection and the
        // check mark unchanged.
        list.getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("(415) 555-0122", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(11, account.getSelectedSenderId());
        assertChecked(0);

        activity.findViewById(R.id.caller_id_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text is the info_caller_id string formatted with the application name.
        assertEquals(activity.getString(R.string.info_caller_id, activity.getString(R.string.application_name)),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Fails unless the list has exactly one row per given number, with each row's number text
     * matching in order.
     */
    private void assertRows(String... numbers) {
        assertEquals(numbers.length, list.getChildCount());
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], ((TextView) list.getChildAt(i).findViewById(R.id.senderId_number)).getText().toString());
        }
    }

    /**
     * The checked row must be VISIBLE and every other row INVISIBLE rather than GONE; a position
     * outside the list expects all rows INVISIBLE.
     */
    private void assertChecked(int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(i == position ? View.VISIBLE : View.INVISIBLE,
                    list.getChildAt(i).findViewById(R.id.senderId_check).getVisibility());
        }
    }

    /**
     * Runs only the tasks already due on the paused main looper and does not move its clock
     * forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
