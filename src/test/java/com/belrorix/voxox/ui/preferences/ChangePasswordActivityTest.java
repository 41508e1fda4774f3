/*
 * Tests the change-password screen against the account service. A valid change updates the stored
 * encoded password, the session secret and the session token. Each invalid entry is refused on its
 * own field with a toast, and a refusal from the service shows a dialog and changes nothing. setUp
 * signs alice in before building the activity, so the screen always works on a live session.
 * AsyncTask work runs inline and submit idles the main looper after clicking, so every assertion
 * sees the finished result.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.SessionManager;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;
import lib.common.core.auth.PasswordHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private static final String USER = "alice";
    private static final String PASSWORD = "secret123";

    private AccountService.Account account;
    private ChangePasswordActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Runs AsyncTask bodies on the calling thread, so the service call completes inside the
        // click instead of on a background thread the test would have to wait for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        account = AccountService.getInstance().addAccount(USER, PASSWORD, "sip-secret", true);
        // Sign-in must succeed before the activity is built, since the tests compare the session's
        // token and secret before and after a change.
        assertTrue(TestSupport.signIn(USER, PASSWORD));
        activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
    }

    @Test
    public void validChangeReachesServiceAndRebuildsSession() {
        // Captured before the change so the test can show that a new token is issued afterwards.
        String oldToken = SessionManager.INSTANCE.getAccountToken(activity);

        submit(PASSWORD, "newpass456", "newpass456");

        // The service stores PasswordHelper.encode of the new text, and the session keeps the same
        // encoded value as its optional secret.
        assertEquals(PasswordHelper.encode("newpass456"), account.getEncodedPassword());
        assertEquals(PasswordHelper.encode("newpass456"), SessionManager.INSTANCE.getOptionalSecret(activity));
        assertFalse(oldToken.equals(SessionManager.INSTANCE.getAccountToken(activity)));
        assertEquals(USER, SessionManager.INSTANCE.getUsername(activity));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The old password no longer signs in and the new one does, which shows the account in the
        // service itself changed.
        assertFalse(TestSupport.signIn(USER, PASSWORD));
        assertTrue(TestSupport.signIn(USER, "newpass456"));
    }

    @Test
    public void eachBadFieldIsRefusedOnItsOwnField() {
        EditText current = activity.findViewById(R.id.currentPasswordView);
        EditText newField = activity.findViewById(R.id.newPasswordView);
        EditText confirm = activity.findViewById(R.id.confirmPasswordView);

        // Each case breaks one rule with the other fields valid: wrong current password, new equal
        // to current, too short, a space, no digit, no letter, and a mismatched confirmation.
        assertRefused("wrong1234", "newpass456", "newpass456", current, R.string.error_current_password_incorrect);
        assertRefused(PASSWORD, PASSWORD, PASSWORD, newField, R.string.error_new_password_same_as_current);
        assertRefused(PASSWORD, "short1", "short1", newField, R.string.error_password_too_short);
        assertRefused(PASSWORD, "no digits", "no digits", newField, R.string.error_password_has_spaces);
        assertRefused(PASSWORD, "nodigitsatall", "nodigitsatall", newField, R.string.error_password_needs_digit);
        assertRefused(PASSWORD, "1234567890", "1234567890", newField, R.string.error_password_needs_letter);
        assertRefused(PASSWORD, "newpass456", "newpass789", confirm, R.string.error_password_not_matched);

        // None of the refused attempts reached the service, so the stored password is still the
        // original.
        assertEquals(PasswordHelper.encode(PASSWORD), account.getEncodedPassword());
    }

    @Test
    public void refusalFromServiceShowsDialogAndKeepsScreen() {
        // An inactive account makes the service refuse the change after all local checks pass.
        account.setActive(false);

        submit(PASSWORD, "newpass456", "newpass456");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.error_invalid_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(PasswordHelper.encode(PASSWORD), account.getEncodedPassword());
        assertEquals(PasswordHelper.encode(PASSWORD), SessionManager.INSTANCE.getOptionalSecret(activity));
    }

    /**
     * Submits, then checks the toast text, that the named field alone carries an error and the
     * other two are clear, and that the screen stays open.
     */
    private void assertRefused(String current, String newPassword, String confirm, EditText field, int message) {
        submit(current, newPassword, confirm);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.currentPasswordView, R.id.newPasswordView, R.id.confirmPasswordView}) {
            EditText each = activity.findViewById(id);
            // Compared by identity, which works because findViewById returns the same view objects
            // the caller looked up.
            if (each == field) {
                assertNotNull(each.getError());
            } else {
                assertNull(each.getError());
            }
        }
        assertFalse(activity.isFinishing());
    }

    private void submit(String current, String newPassword, String confirm) {
        ((EditText) activity.findViewById(R.id.currentPasswordView)).setText(current);
        ((EditText) activity.findViewById(R.id.newPasswordView)).setText(newPassword);
        ((EditText) activity.findViewById(R.id.confirmPasswordView)).setText(confirm);
        activity.findViewById(R.id.changePasswordButton).performClick();
        // Idles so the toasts, dialogs and finish calls posted by the click are delivered before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
