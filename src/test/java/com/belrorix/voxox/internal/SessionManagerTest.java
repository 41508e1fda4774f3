/*
 * Exercises SessionManager through its public methods and the preferences file it writes. setUp
 * resets the shared singletons and clears the cached sender IDs, because the enum keeps state
 * between tests in one process. Login sessions are built from AuthResult and SubscriberInfo
 * objects made by the account and profile helpers. The tests then read the values back through the
 * getters, or straight from the preferences keys where no getter shows the stored form.
 */
package com.belrorix.voxox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CallLog;

import androidx.lifecycle.LiveData;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.CallMethodOption;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.NumberPair;
import com.belrorix.voxox.internal.datatypes.SenderIdItem;
import com.belrorix.voxox.internal.datatypes.SenderIdsResult;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.push.PushRegistrar;
import com.belrorix.voxox.ui.preferences.SenderIdRepository;
import com.voxox.voxdirect.R;

import client.core.app.api.model.AuthResult;
import client.core.app.api.model.SubscriberInfo;
import client.core.app.util.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private static final SessionManager SM = SessionManager.INSTANCE;
    /**
     * Declared long, so products such as 1000 * HOUR or 13 * HOUR are computed in long arithmetic.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private Context context;

    @Before
    public void setUp() throws ReflectiveOperationException {
        context = TestSupport.reset();
        // Must follow reset: otherwise sender IDs cached by an earlier test would answer before
        // the stored ones are read.
        forgetSummary();
    }

    /** The enum outlives a test (and a process would start without it): drop the cached sender IDs. */
    private static void forgetSummary() throws ReflectiveOperationException {
        // The field is looked up by name, so renaming it breaks these tests only when they run,
        // not when they compile.
        Field summary = SessionManager.class.getDeclaredField("summary");
        summary.setAccessible(true);
        summary.set(SM, null);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("VoxoxSessionPref", Context.MODE_PRIVATE);
    }

    /**
     * A verified account with every flag set; the key makes the session key, token and user ID
     * differ between accounts such as k1 and k2.
     */
    private static AuthResult account(String key) {
        AuthResult result = new AuthResult();
        result.setVerified(true);
        result.setSessionKey(key);
        result.setAccountToken("token-" + key);
        result.setUserId("user-" + key);
        result.setBillingTier("alice");
        result.setAccountIdRaw("sip-alice");
        result.setRawSecret("sip.example.org");
        result.setAccountSecret("sip-secret");
        result.setSipCallerId("primary");
        result.setPrimaryCallerId("secondary");
        result.setActive(true);
        result.setPremium(true);
        result.setTrial(true);
        return result;
    }

    /**
     * An empty SenderIdItem is set so that each profile carries a sender ID container for
     * saveSubscriberInfo to read.
     */
    private static SubscriberInfo profile(NumberPair... pairs) {
        SubscriberInfo info = new SubscriberInfo();
        info.setNumberPairs(Arrays.asList(pairs));
        info.setSenderIdItem(new SenderIdItem());
        return info;
    }

    @Test
    public void loginSessionStoresOnlyAVerifiedAccount() {
        // A copy is taken before the call, so any key the rejected login writes or removes shows
        // up as a difference in the map comparison.
        Map<String, ?> before = new HashMap<>(prefs().getAll());
        AuthResult unverified = account("k1");
        unverified.setVerified(false);
        assertFalse(SM.createLoginSession("alice", "pw-enc", unverified, true));
        assertEquals(before, prefs().getAll());
        assertFalse(SM.isAccountActive(context) || SM.isPremium(context) || SM.isRecordingEnabled(context));
        assertNull(SM.getDecryptedSipPassword());
        assertFalse(AppState.INSTANCE.isLoggedIn());

        assertTrue(SM.createLoginSession("alice", "pw-enc", account("k1"), true));
        assertEquals("alice", SM.getUsername(context));
        assertEquals("user-k1", SM.getStoredUserId(context));
        assertEquals("token-k1", SM.getAccountToken(context));
        assertEquals("primary", SM.getPrimaryToken(context));
        assertEquals("secondary", SM.getSecondaryToken(context));
        assertEquals("sip-alice", SM.getSipUsername());
        assertEquals("sip.example.org", SM.getSipDomain());
        assertEquals("sip-secret", SM.getDecryptedSipPassword());
        assertEquals("pw-enc", SM.getOptionalSecret(context));
        // The stored SIP password must differ from the plain one while getDecryptedSipPassword
        // still returns "sip-secret", so it is kept in a transformed form.
        assertNotEquals("sip-secret", prefs().getString("params_41", null));
        assertTrue(SM.isAccountActive(context) && SM.isPremium(context) && SM.isRecordingEnabled(context));
        assertTrue(AppState.INSTANCE.isLoggedIn());

        // Sign out, then the same account again within 12 hours: the sync state is kept.
        long synced = System.currentTimeMillis() - HOUR;
        // An hour ago is inside the 12-hour window, so logging in again as the same user keeps
        // this time.
        SM.setSyncTimestamps(synced);
        SM.clearSession();
        assertTrue(SM.createLoginSession("alice", "pw-enc", account("k1"), true));
        assertEquals(synced, SM.getLastSyncTime(context));

        SM.saveAccountCredentials(context, "user-token", "alice", "acct-7");
        SM.clearCredentials(context);
        // Cleared credentials read back as empty strings, not null.
        assertEquals("", SM.getUserId(context));
        assertEquals("", SM.getStoredUsername(context));
        assertEquals("", SM.getStoredSecret(context));
    }

    @Test
    public void clearSessionWipesTheSessionAndRestoresWhatSurvives() {
        assertTrue(SM.createLoginSession("alice", "pw-enc", account("k1"), true));
        SM.saveAccountCredentials(context, "user-token", "alice", "acct-7");
        SM.setEncryptedAccountId("acct-enc");
        SM.setPushTokenPrimary("push-1", context);
        SM.setPushTokenSecondary(context, "push-2");
        SM.disableSync(context);

        // What follows sorts the values into two groups: the session ones come back null or "N/A",
        // while stored credentials, account ID, SIP user, push tokens and the sync and
        // first-launch flags survive.
        SM.clearSession();

        assertFalse(AppState.INSTANCE.isLoggedIn());
        assertNull(SM.getDecryptedSipPassword());
        assertNull(SM.getOptionalSecret(context));
        assertEquals("N/A", SM.getAccountStatus(context));
        assertEquals("user-token", SM.getUserId(context));
        assertEquals("alice", SM.getStoredUsername(context));
        assertEquals("acct-7", SM.getStoredSecret(context));
        assertEquals("acct-enc", SM.getDecryptedAccountId(context));
        assertEquals("sip-alice", SM.getSipUsername());
        assertEquals("push-1", SM.getPushTokenPrimary(context));
        assertEquals("push-2", SM.getPushTokenSecondary(context));
        assertFalse(SM.isSyncEnabled(context));
        assertFalse(SM.isFirstLaunch(context));
    }

    @Test
    public void saveSubscriberInfoStoresProfileAndTellsListeners() throws ReflectiveOperationException {
        LiveData<SenderIdsResult> published = SenderIdRepository.INSTANCE.getSenderIds();
        // The finally below unregisters the listener, because the repository is a singleton and
        // would keep listening in later tests.
        SenderIdRepository.INSTANCE.registerListener();
        try {
            SubscriberInfo info = profile();
            info.setUsername("alice");
            info.setPlan("Unlimited");
            info.setBalance("1,234.567");
            info.setLimit(3);
            info.getSenderIdItem().add(new SenderIdItem.Entry(1, "+15551230001", false));
            info.getSenderIdItem().add(new SenderIdItem.Entry(2, "+15551230002", true));
            info.setFindMeNumbers(Arrays.asList(new FindMeNumber("+15551110002", "Work", true, 2, 20),
                    new FindMeNumber("+15551110001", "Home", true, 1, 25)));
            SM.saveSubscriberInfo(context, info);
            // Runs what was posted to the main looper, such as the LiveData update, before the
            // published value is read.
            shadowOf(Looper.getMainLooper()).idle();

            // The selected sender ID is the entry whose flag is true, here the second one.
            assertEquals("+15551230002", published.getValue().getSelectedSenderId());
            assertEquals(2, published.getValue().getSenderIdList().size());
            assertEquals("alice", SM.getUsername(context));
            assertEquals("Unlimited", prefs().getString("params_121", null));
            // "1,234.567" reads the comma as a thousands separator, and the third decimal is cut
            // rather than rounded: rounding would give 1234.57, yet the exact comparison expects
            // 1234.56.
            assertEquals(1234.56f, SM.getBalance(context), 0f);
            assertEquals(3, SM.getCallerIdLimit(context));
            List<FindMeNumber> numbers = DatabaseManager.INSTANCE.getFindMeNumbers();
            // The find-me numbers come back with +15551110001 first although it was given second.
            assertEquals("+15551110001", numbers.get(0).getOffnetNumber());
            assertEquals("Work", numbers.get(1).getLabel());

            forgetSummary(); // a new process reads the sender IDs back from their JSON
            assertEquals(2, SM.getDataSummary().size());
            assertEquals("+15551230002", SM.getSummaryValue());
            assertTrue(SM.hasMultipleNumbers());
        } finally {
            SenderIdRepository.INSTANCE.unregisterListener();
        }
    }

    /**
     * In a German locale the comma is the decimal mark, yet the balance must still read as
     * 1234.56, so the parsing cannot follow the device locale.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void balanceIsReadTheSameWhateverTheDeviceLocale() {
        SubscriberInfo info = profile();
        info.setBalance("1,234.567");
        SM.saveSubscriberInfo(context, info);
        assertEquals(1234.56f, SM.getBalance(context), 0f);
    }

    @Test
    public void callerIdsAndNumberPairs() {
        assertTrue(SM.getNumberPairs(context).isEmpty());
        assertFalse(SM.hasMultipleCallerIds(context));
        // With no caller ID set, the name falls back to the app's default_unknown string.
        assertEquals(context.getString(R.string.default_unknown), SM.getCallerIdName(context));

        SM.saveCallerIdList(context, new LinkedList<>(Arrays.asList("+15551230001", "+15551230002")));
        assertEquals(Arrays.asList("+15551230001", "+15551230002"), SM.getCallerIdList(context));

        SM.saveSubscriberInfo(context, profile(new NumberPair("+15551230001", "Office"),
                new NumberPair("+1 555 123 0002", "Home")));
        List<NumberPair> pairs = SM.getNumberPairs(context);
        assertEquals(2, pairs.size());
        // The spaced "+1 555 123 0002" comes back as "+15551230002" in getName, with the label in
        // getValue.
        assertEquals("+15551230002", pairs.get(1).getName());
        assertEquals("Home", pairs.get(1).getValue());
        assertTrue(SM.hasMultipleCallerIds(context));

        SM.setCallerIdName("+15551230002", context);
        assertEquals("+15551230002", SM.getCallerIdName(context));

        // The first check returns false, a number different from the previous check returns true,
        // and repeating that number returns false again.
        assertFalse(SM.hasCallerIdChanged(context, "+15551230001"));
        assertTrue(SM.hasCallerIdChanged(context, "+15551230002"));
        assertFalse(SM.hasCallerIdChanged(context, "+15551230002"));
    }

    @Test
    public void syncFlagsTimeAndState() {
        assertTrue(SM.isSyncEnabled(context) && SM.isAutoSyncOn(context) && SM.isAutoSyncFlagOn());
        SM.disableSync(context);
        SM.disableAutoSync(context);
        SM.disableAutoSyncFlag(context);
        assertFalse(SM.isSyncEnabled(context) || SM.isAutoSyncOn(context) || SM.isAutoSyncFlagOn());
        // The legacy recording flag reads back what setRecordingEnabled writes.
        assertFalse(SM.isRecordingLegacy(context));
        SM.setRecordingEnabled(context, true);
        assertTrue(SM.isRecordingLegacy(context));

        // The call log sync moves the last sync time to its newest call, never back.
        DatabaseManager.INSTANCE.saveCalls(Collections.singletonList(call("c2", 2000L)));
        DatabaseManager.INSTANCE.saveCalls(Collections.singletonList(call("c1", 1000L)));
        // Call dates are given in seconds: the newer call at 2000 s gives 2000 × 1000 = 2,000,000
        // ms. Saving the older call second leaves it there.
        assertEquals(2_000_000L, SM.getLastSyncTime(context));

        assertEquals(SessionManager.SyncState.PENDING, SM.getSyncState(context));
        SM.setSyncState(context, SessionManager.SyncState.DONE);
        // DONE is stored as the int 2; the -1 default shows the key was really written.
        assertEquals(2, prefs().getInt("params_505", -1));
        assertEquals(SessionManager.SyncState.DONE, SM.getSyncState(context));
    }

    /**
     * setDate takes seconds, which the sync time check above multiplies up to milliseconds.
     */
    private static SimpleCall call(String uid, long seconds) {
        return new SimpleCall.Builder().setUid(uid).setNumber("+15551230001").setDate(seconds)
                .setType(CallLog.Calls.INCOMING_TYPE).build();
    }

    @Test
    public void callMethodRoutingAndRegion() {
        SM.setCellServiceFlag(true);
        SM.saveSubscriberInfo(context, profile(new NumberPair("+15551230001", "Office"),
                new NumberPair("+15551230002", "Home")));
        // The caller ID is given in a formatted style, yet it still matches the Home pair, since
        // the sixth option is checked and describes "Home".
        SM.setCallerIdName("+1 (555) 123-0002", context);
        List<CallMethodOption> options = SM.getCallMethodOptions();
        assertEquals(6, options.size());
        assertEquals(context.getString(R.string.info_wifi_data), options.get(1).getTitle());
        assertFalse(options.get(1).isChecked());
        assertEquals(context.getString(R.string.desc_call_method_cell_service), options.get(2).getDescription());
        assertTrue(options.get(2).isChecked());
        assertEquals(context.getString(R.string.pref_callerid_title), options.get(3).getTitle());
        assertFalse(options.get(4).isChecked());
        assertTrue(options.get(5).isChecked());
        assertEquals("Home", options.get(5).getDescription());

        SM.setCallRouting(context, "route-2");
        SM.setCallbackKey(context, "cb-key");
        assertEquals("route-2", SM.getCallRouting(context));
        assertEquals("cb-key", SM.getCallbackKey(context));

        // The region of the signed-in account gives the default region and its dialling prefix.
        assertEquals("us", SM.getRegionCode());
        AuthResult result = account("k1");
        result.setCallerRegion("CR");
        assertTrue(SM.createLoginSession("alice", "pw-enc", result, true));
        // The region comes from the signed-in account only after this refresh; "CR" is read back
        // in lower case, with +506 as its dialling prefix.
        SM.refreshDefaultRegion();
        assertEquals("cr", SM.getRegionCode());
        assertEquals("+506", SM.getFormattedNumber(context));
        // A full international number sets both the region and the formatted number from the
        // number itself.
        SM.setRegionAndFormattedNumber("+60123456789");
        assertEquals("+60 12-345 6789", SM.getFormattedNumber(context));
    }

    @Test
    public void pushTokensAreStoredAndTheStoredOneRegistered() {
        String before = PushRegistrar.getLastRegisteredToken();
        SM.registerPushToken(context);
        // With no stored primary token nothing is registered, so the last registered token is
        // still the same reference.
        assertSame(before, PushRegistrar.getLastRegisteredToken());

        // nanoTime makes the token differ from any registered by an earlier test in the same
        // process, so the final check cannot pass by accident.
        String token = "push-" + System.nanoTime();
        SM.setPushTokenPrimary(token, context);
        SM.setPushTokenSecondary(context, "push-2");
        assertEquals(token, SM.getPushTokenPrimary(context));
        assertEquals("push-2", SM.getPushTokenSecondary(context));
        SM.registerPushToken(context);
        assertEquals(token, PushRegistrar.getLastRegisteredToken());
    }

    @Test
    public void storedSecretsRoundTripAndUnreadableOnesFailSoftly() {
        SM.setEncryptedAccountId("");
        // Even the empty string is stored transformed, so the raw value is not empty while the
        // getter returns "".
        assertNotEquals("", prefs().getString("params_1113", ""));
        assertEquals("", SM.getDecryptedAccountId(context));
        SM.setEncryptedAccountId("Zürich 7");
        assertEquals("Zürich 7", SM.getDecryptedAccountId(context));

        String sealed = CryptoUtils.encrypt("sip-secret");
        // One character of the sealed value is changed, to A or else to B so that it always
        // differs. Decryption of the altered value must then give null rather than throw.
        String altered = sealed.substring(0, 20) + (sealed.charAt(20) == 'A' ? 'B' : 'A') + sealed.substring(21);
        // commit writes at once, so the getters below read these planted values.
        prefs().edit().putString("params_41", altered).putString("params_1021", "not encrypted")
                .putString("params_1110", "garbage").commit();
        assertNull(SM.getDecryptedSipPassword());
        assertNull(SM.getOptionalSecret(context));
        SM.clearSession();
        // After clearSession the user ID reads as "", showing that unreadable stored values
        // degrade to empty instead of failing.
        assertEquals("", SM.getUserId(context));
    }

    @Test
    public void expiryAndSyncTimesMoveForwardOnlyAndZeroResets() {
        // The expiry moves forward only: 900 after 1000 is ignored, 1100 is taken, and 0 resets it
        // outright.
        SM.setExpiryTime(context, 1000L);
        SM.setExpiryTime(context, 900L);
        assertEquals(1000L, SM.getLastExpiryTime(context));
        SM.setExpiryTime(context, 1100L);
        assertEquals(1100L, SM.getLastExpiryTime(context));
        SM.setExpiryTime(context, 0L);
        assertEquals(0L, SM.getLastExpiryTime(context));

        SM.updateLastSyncTime(context, 1000L);
        // Zero resets the last sync time as well, though 0 is older than 1000.
        SM.updateLastSyncTime(context, 0L);
        assertEquals(0L, SM.getLastSyncTime(context));

        // Call diagnostics expire the given hours from now, past the int range of milliseconds too.
        long before = System.currentTimeMillis();
        SM.setCallDiagnosticsTimeout(1000);
        // 1000 hours is 3,600,000,000 ms, past the int maximum of 2,147,483,647. In int arithmetic
        // that would overflow, so this lower bound holds only if the timeout is computed in long.
        assertTrue(prefs().getLong("params_992028", 0L) >= before + 1000 * HOUR);
    }

    @Test
    public void anotherAccountOrAnOldSyncResetsTheSyncStateAtLogin() {
        assertTrue(SM.createLoginSession("alice", "pw-enc", account("k1"), true));
        SM.setSyncTimestamps(System.currentTimeMillis() - HOUR);
        SM.clearSession();
        // Another user at login resets the sync time to 0 even though the last sync was only an
        // hour old.
        assertTrue(SM.createLoginSession("bob", "pw-enc", account("k2"), true));
        assertEquals(0L, SM.getLastSyncTime(context));

        // Thirteen hours is past the 12-hour window, so even the same user starts again from 0.
        SM.setSyncTimestamps(System.currentTimeMillis() - 13 * HOUR);
        SM.clearSession();
        assertTrue(SM.createLoginSession("bob", "pw-enc", account("k2"), true));
        assertEquals(0L, SM.getLastSyncTime(context));
    }
}
