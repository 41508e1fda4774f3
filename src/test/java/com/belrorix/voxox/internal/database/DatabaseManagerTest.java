/*
 * Exercises the DatabaseManager singleton against a freshly reset app context: schema creation and
 * upgrade, messages, calls, rates, extensions and find-me numbers. setUp registers a local
 * receiver that collects new-message intents and the three "_UPDATE_COMPLETE" actions, and adds a
 * ContactsListener that counts change callbacks. tearDown removes both, so the singleton keeps no
 * listener from one test into the next. Tests read the newest broadcast through last() and the
 * change count through changes[0], and use file() to inspect the same SQLite file with raw SQL.
 */
package com.belrorix.voxox.internal.database;

import static com.belrorix.voxox.internal.datatypes.Message.MessageDirection.*;
import static com.belrorix.voxox.internal.datatypes.Message.MessageStatus.*;
import static com.belrorix.voxox.internal.datatypes.Message.MessageType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.cursor.CallLogCursor;
import com.belrorix.voxox.internal.datatypes.CallMessage;
import com.belrorix.voxox.internal.datatypes.Extension;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.Rate;
import com.belrorix.voxox.internal.datatypes.Rate.RateType;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;
import com.belrorix.voxox.ui.ContactsListener;
import com.belrorix.voxox.workers.SyncWorkers;

import common.core.app.backend.AccountService;
import core.common.app.util.AppEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    /**
     * Prepended to action names and extra keys, e.g. "EXTENSIONS" becomes
     * "com.belrorix.voxox.internal.DatabaseManager.EXTENSIONS_UPDATE_COMPLETE".
     */
    private static final String BROADCAST_PREFIX = "com.belrorix.voxox.internal.DatabaseManager.";
    /**
     * The shared singleton; each test gets a fresh context from TestSupport.reset() before
     * touching it.
     */
    private final DatabaseManager dm = DatabaseManager.INSTANCE;
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Number of listener callbacks seen so far; one new message or one batch of new calls should
     * raise it by exactly 1.
     */
    private final int[] changes = {0};
    private final ContactsListener listener = () -> changes[0]++;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.reset();
        IntentFilter filter = new IntentFilter(AppEvents.ACTION_NEW_MESSAGE);
        // Builds the three update-complete actions from the prefix, so the receiver sees dataset,
        // extension and rate completions as well as new messages.
        for (String action : new String[]{"MESSAGES_DATASET", "EXTENSIONS", "CONTACTS_RATES"}) {
            filter.addAction(BROADCAST_PREFIX + action + "_UPDATE_COMPLETE");
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // Registered after the receiver, so change counts start at zero for every test.
        dm.addListener(listener);
    }

    @After
    public void tearDown() {
        dm.removeListener(listener);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Idles the main looper first so broadcasts queued there reach the list; throws if nothing has
     * been broadcast yet.
     */
    private Intent last() {
        ShadowLooper.idleMainLooper();
        return broadcasts.get(broadcasts.size() - 1);
    }

    /**
     * Local and server timestamps are both set to time, and the from and to numbers are fixed, so
     * every message built here belongs to one conversation with +15559990000.
     */
    private static Message sms(String id, Message.MessageDirection direction, Message.MessageStatus status,
                               String body, long time) {
        return new Message.Builder().setMessageId(id).setDirection(direction).setStatus(status)
                .setFromDid("+15551230001").setToDid("+15559990000").setBody(body)
                .setTimestamp(time).setServerTimestamp(time).build();
    }

    /**
     * The seen argument is passed to setNew; every call gets the same number, so only uid, date,
     * type and the two flags vary.
     */
    private static List<SimpleCall> call(String uid, long date, int type, boolean seen, boolean blocked) {
        return Collections.singletonList(new SimpleCall.Builder().setUid(uid).setNumber("+15551230001")
                .setDate(date).setType(type).setNew(seen).setBlocked(blocked).build());
    }

    /**
     * Every rate targets +15552220000, so lookups in other formats must normalise to it; the rate
     * type is stored as its ordinal.
     */
    private static Rate rate(RateType type, String price) {
        return new Rate.Builder().setDestinationNumber("+15552220000").setRateType(type.ordinal())
                .setDestination("US").setCountry("US").setCountryCode("1").setRegion("US")
                .setPrice(price).setDiscountMinutes("0").setDiscountPercent("0").build();
    }

    /**
     * Only extension "101" is enabled; the mobile number and company DID add the extension to a
     * fixed prefix, e.g. "101" gives "+1555000101" and "+1555999101".
     */
    private static List<Extension> extension(String number, String first, String last) {
        Extension extension = new Extension();
        extension.setExtension(number);
        extension.setFirstName(first);
        extension.setLastName(last);
        extension.setEmail(first + "@example.com");
        extension.setMobileNumber("+1555000" + number);
        extension.setEnabled(number.equals("101"));
        extension.setCompanyUserDid("+1555999" + number);
        return Collections.singletonList(extension);
    }

    /**
     * Opens the same database file directly, bypassing DatabaseManager, to read its version or run
     * raw SQL.
     */
    private SQLiteDatabase file() {
        return context.openOrCreateDatabase("voxox_db", Context.MODE_PRIVATE, null);
    }

    /**
     * First checks that a fresh database is at version 8, then builds a version-1 file by hand and
     * lets DatabaseManager open it. The upgrade must keep the find-me row, drop the old message,
     * schedule a sync, reset the last sync time and broadcast a rate update. Writes to every later
     * table and column then prove that the upgraded schema works.
     */
    @Test
    public void databaseIsCreatedAtVersion8AndFirstReleaseUpgradesKeepingFindMeNumbers() {
        assertEquals(0, dm.getFindMeNumberCount());
        assertEquals(8, file().getVersion());

        // Version 1 without the recent_call table that version 4 drops.
        TestSupport.reset();
        SQLiteDatabase db = file();
        db.setVersion(1);
        // Strips the four later columns from the current create statement to mimic the version-1
        // message table; if that text changes, the replace silently does nothing.
        db.execSQL(SchemaStatements.INSTANCE.createMessageTableSql.replace(
                "is_extension INTEGER DEFAULT 0, dialed_name TEXT NULL, dialed_number TEXT NULL, from_name TEXT NULL, ",
                ""));
        db.execSQL(SchemaStatements.INSTANCE.createFindMeNumberTableSql);
        db.execSQL("INSERT INTO message (type, status, message_id) VALUES (0, 0, 'old')");
        db.execSQL("INSERT INTO find_me_number (enable, offnetNumber, priority) VALUES (1, '+15551110000', 0)");
        db.close();
        // A nonzero value, so resetting it to 0 can only come from the upgrade.
        SessionManager.INSTANCE.updateLastSyncTime(context, 1000L);

        // The first DatabaseManager access opens the old file and runs the upgrade.
        assertEquals("+15551110000", dm.getFindMeNumbers().get(0).getOffnetNumber());
        assertNull(dm.getMessage("old", SMS));
        assertTrue(SyncWorkers.INSTANCE.isSyncPending());
        assertEquals(0L, SessionManager.INSTANCE.getLastSyncTime(context));
        assertEquals(BROADCAST_PREFIX + "CONTACTS_RATES_UPDATE_COMPLETE", last().getAction());
        assertTrue(dm.saveRates(Collections.singletonList(rate(RateType.RATE_TYPE_SMS, "0.01"))));
        assertEquals("0.01", dm.getSmsRate("+15552220000").getPrice());
        // dialed_name exists only in the newer schema, so saving and reading it back shows the
        // column was added.
        assertTrue(dm.saveMessage(new Message.Builder().setType(RECORDCALLS).setMessageId("r1")
                .setToDid("+15552220000").setDialedName("Front desk").build()));
        assertEquals("Front desk", ((CallMessage) dm.getMessage("r1", RECORDCALLS)).getDialedName());
        assertTrue(dm.saveCalls(call("c1", 10, CallLog.Calls.INCOMING_TYPE, true, false)));
        assertEquals(1, dm.updateExtensions(extension("101", "Ann", "Lee")));
        assertEquals(8, file().getVersion());
    }

    @Test
    public void messagesAreSavedFoundListedUpdatedAndDeleted() {
        Message sms = sms("m1", INBOUND, NEW, "hello there", 1000);
        assertTrue(dm.saveMessage(sms));
        // One new message gives exactly one listener callback.
        assertEquals(1, changes[0]);
        assertEquals(AppEvents.ACTION_NEW_MESSAGE, last().getAction());
        // An equal copy with the same id is not saved again, so the call returns false.
        assertFalse(dm.saveMessage(sms("m1", INBOUND, NEW, "hello there", 1000)));
        assertEquals(sms, dm.getMessage("m1", SMS));
        assertEquals(sms, dm.getMessageByTimestamp(1000));
        // No status is set, yet the unread voicemail count below still includes it.
        Message voicemail = new Message.Builder().setType(VOICEMAIL).setMessageId("v1")
                .setDirection(INBOUND).setFromDid("+15551230002").setTimestamp(2000)
                .setDuration(30).setFileLocal("/vm/v1.wav").build();
        assertTrue(dm.saveMessage(voicemail));
        assertFalse(dm.saveMessage(voicemail));
        assertEquals("/vm/v1.wav", ((CallMessage) dm.getMessage("v1", VOICEMAIL)).getFileLocal());
        assertEquals(1, dm.getUnreadVoicemailCount());
        assertEquals("hello there", dm.getSmsConversations("there").get(0).getBody());
        assertEquals(0, dm.getSmsConversations("nothing").size());

        // With true, the status change is broadcast with the new status's ordinal under the
        // prefixed MESSAGE_STATUS_CHANGE key.
        assertTrue(dm.updateMessageStatusForType("v1", VOICEMAIL, READ_LOCALLY, true));
        assertEquals(READ_LOCALLY, dm.getMessageStatus("v1", VOICEMAIL));
        assertEquals(READ_LOCALLY.ordinal(), last().getIntExtra(BROADCAST_PREFIX + "MESSAGE_STATUS_CHANGE", -1));
        assertTrue(changes[0] > 0);

        // DELETED only marks the row: it stays listed as pending until deleteMessage removes it,
        // after which its status reads UNKNOWN.
        dm.updateMessageStatusForType("m1", SMS, DELETED, false);
        assertEquals("m1", dm.getPendingMessageIds(DELETED).iterator().next().getMessageId());
        assertEquals(1, dm.deleteMessage("m1", SMS));
        assertEquals(UNKNOWN, dm.getMessageStatus("m1", SMS));
    }

    /**
     * Two outbound SMS are saved with no id. The server copy of the first, with the same body and
     * timestamp, takes over its local row, so saveMessage adds nothing and returns false. Only the
     * second stays pending, and the conversation search for the apostrophe text finds one row.
     */
    @Test
    public void localSmsTakesTheServerCopyAndStatusesFollowTheTimestamp() {
        dm.saveMessage(sms(null, OUTBOUND, PENDING, "it's", 3000));
        dm.saveMessage(sms(null, OUTBOUND, PENDING, "second", 3500));
        // The server copy of the first lands on its local row.
        assertFalse(dm.saveMessage(sms("s1", OUTBOUND, READ_LOCALLY, "it's", 3000)));
        assertEquals(1, dm.getOutboundPendingSms().size());
        assertEquals(1, dm.getSmsConversations("it's").size());

        // Finds the row by its local timestamp 3500, then stores server time 3600 and id "s2", so
        // it can now be fetched by id.
        dm.updateMessageStatus(3500, 3600, READ_LOCALLY, "s2");
        assertEquals(3600, dm.getMessage("s2", SMS).getServerTimestamp());
        // The spaced form of +15559990000 still finds both rows, and both are set to DRAFT; drafts
        // are then left out of the conversation list.
        Cursor cursor = dm.getContactHistory("+1 555 999 0000", 10);
        assertEquals(2, dm.updateMessagesStatusByTimestamp(cursor, DRAFT));
        cursor.close();
        assertTrue(dm.getSmsConversations(null).isEmpty());
    }

    @Test
    public void deletedMessagesAreReportedThenRemoved() {
        // A signed-in account is needed so processPending has somewhere to report deleted ids.
        AccountService.Account account = AccountService.getInstance().addAccount("ann", "secret12", "sip", true);
        assertTrue(TestSupport.signIn("ann", "secret12"));
        dm.saveMessage(sms("d1", INBOUND, NEW, "bye", 100));
        dm.saveMessage(sms("k1", INBOUND, NEW, "keep", 200));
        dm.updateMessageStatusForType("d1", SMS, DELETED, false);
        // Flushes and drops the earlier broadcasts, so last() can only return one sent while
        // pending work is processed.
        ShadowLooper.idleMainLooper();
        broadcasts.clear();

        // Reports "d1" to the account and only then removes its row; "k1" is untouched.
        assertTrue(new PendingSyncProcessor().processPending());
        assertEquals(Collections.singleton("d1"), account.getDeletedMessageIds());
        assertNull(dm.getMessage("d1", SMS));
        assertTrue(dm.getMessage("k1", SMS) != null);
        assertEquals(BROADCAST_PREFIX + "MESSAGES_DATASET_UPDATE_COMPLETE", last().getAction());
    }

    /**
     * Four calls are saved: missed "a", blocked missed "b", outgoing "c", and "undated" with date
     * 0. Only three rows result, so the undated call is skipped. Stored dates read back multiplied
     * by 1000, e.g. 300 becomes a last sync time of 300000. The blocked call is left out of both
     * counts, and saving the same list again returns false.
     */
    @Test
    public void callsAreSavedCountedMarkedAndTrimmedTo500() {
        List<SimpleCall> calls = new ArrayList<>(call("a", 100, CallLog.Calls.MISSED_TYPE, false, false));
        calls.addAll(call("b", 200, CallLog.Calls.MISSED_TYPE, false, true));
        calls.addAll(call("c", 300, CallLog.Calls.OUTGOING_TYPE, true, false));
        calls.addAll(call("undated", 0, CallLog.Calls.OUTGOING_TYPE, true, false));
        assertTrue(dm.saveCalls(calls));
        assertEquals(1, changes[0]);
        assertEquals(300000L, SessionManager.INSTANCE.getLastSyncTime(context));
        assertFalse(dm.saveCalls(calls));
        assertEquals(1, dm.getNewMissedCallCount());
        assertEquals(2, dm.getUnblockedCallCount());
        CallLogCursor cursor = dm.getCallLogCursor(null, 0);
        assertEquals(3, cursor.getCount());
        // The cursor's last row is the oldest call: date 100, read back as 100000.
        cursor.moveToLast();
        assertEquals(100000L, cursor.getDate());
        assertEquals(1, dm.markCallAsRead(cursor.getId()));
        assertEquals(0, dm.getNewMissedCallCount());

        // 500 newer calls on top of the 3 stored make 503; the table is trimmed to 500, and "n1"
        // survives because even the oldest new call (1001) is newer than a, b and c.
        calls.clear();
        for (int i = 1; i <= 500; i++) {
            calls.addAll(call("n" + i, 1000 + i, CallLog.Calls.INCOMING_TYPE, true, false));
        }
        dm.saveCalls(calls);
        assertEquals(500, dm.getCallLogCursor(null, 0).getCount());
        assertEquals(1, dm.getCallLogCursor("uid = 'n1'", 0).getCount());
    }

    /**
     * A raw update that breaks a constraint must not leave the database blocked: markCallAsRead
     * from another thread has to finish within 5 seconds.
     */
    @Test
    public void aWriteThatThrowsLeavesTheNextWriteFree() throws Exception {
        assertTrue(dm.saveCalls(call("a", 100, CallLog.Calls.MISSED_TYPE, false, false)));
        assertTrue(dm.saveCalls(call("b", 200, CallLog.Calls.MISSED_TYPE, false, false)));
        ContentValues clash = new ContentValues();
        // Copying row a's _id into row b's update makes SQLite reject it with a constraint error.
        clash.put("_id", DatabaseUtils.longForQuery(file(), "SELECT _id FROM call WHERE uid = 'a'", null));
        try {
            DatabaseHelper.getInstance().update("call", clash, "uid = ?", new String[]{"b"});
            fail();
        } catch (SQLiteConstraintException expected) {
            // the row keeps its own id
        }
        // Read after the failure, so it is still b's own id.
        int b = (int) DatabaseUtils.longForQuery(file(), "SELECT _id FROM call WHERE uid = 'b'", null);
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            // Runs on a separate thread so that anything left held by the failed write would make
            // the timed get fail.
            assertEquals(1, (int) other.submit(() -> dm.markCallAsRead(b)).get(5, TimeUnit.SECONDS));
        } finally {
            other.shutdownNow();
        }
    }

    @Test
    public void ratesAreFoundByNumberAndType() {
        assertTrue(dm.saveRates(Arrays.asList(rate(RateType.RATE_TYPE_CALL, "0.02"),
                rate(RateType.RATE_TYPE_SMS, "0.01"))));
        // Punctuation, spaces and a missing plus all match the stored +15552220000, and the rate
        // type selects the call or SMS price.
        assertEquals("0.02", dm.getCallRate("+1 (555) 222-0000").getPrice());
        assertEquals("0.01", dm.getSmsRate("15552220000").getPrice());
        assertNull(dm.getCallRate("+15553330000"));
    }

    @Test
    public void badRateRowsAreSkippedAndUpdateRatesChangesAStoredRate() {
        Rate broken = new Rate.Builder().setDestinationNumber("+15554440000").build();
        // A rate with only a number and a null entry are skipped, which makes the call return
        // false; the skipped number then has no rate.
        assertFalse(dm.saveRates(Arrays.asList(broken, null, rate(RateType.RATE_TYPE_CALL, "0.02"))));
        assertNull(dm.getCallRate("+15554440000"));
        Rate forbidden = new Rate.Builder().setDestinationNumber("+15552220000").setPrice("0.07")
                .setForbidden(true).build();
        // Changes the call rate stored for +15552220000 so that it reads back as forbidden.
        dm.updateRates(new ArrayList<>(Collections.singletonList(forbidden)));
        assertTrue(dm.getCallRate("+15552220000").isForbidden());
    }

    @Test
    public void extensionsAreSavedSearchedAndReadBack() {
        List<Extension> list = new ArrayList<>(extension("102", "Bob", "O'Neil"));
        list.addAll(extension("101", "Ann", "Lee"));
        // Returns the number of rows written and broadcasts EXTENSIONS_UPDATE_COMPLETE.
        assertEquals(2, dm.updateExtensions(list));
        assertEquals(BROADCAST_PREFIX + "EXTENSIONS_UPDATE_COMPLETE", last().getAction());
        // "101" comes first although it was added second.
        assertEquals("101", dm.searchExtensions(null).get(0).getExtension());
        // Search ignores case and handles an apostrophe in the term; each field set by the helper
        // reads back unchanged.
        Extension ann = dm.searchExtensions("ann").get(0);
        assertEquals("Ann@example.com", ann.getEmail());
        assertEquals("+1555000101", ann.getMobileNumber());
        assertTrue(ann.isEnabled());
        assertFalse(dm.searchExtensions("o'neil").get(0).isEnabled());
        assertTrue(dm.isExtension("101"));
        // Matches the whole extension only, so "10" does not match "101".
        assertFalse(dm.isExtension("10"));
        assertEquals("+1555999101", DatabaseUtils.stringForQuery(file(),
                "SELECT company_user_did FROM extensions WHERE extension = '101'", null));
        // An empty list clears every stored extension and returns 0.
        assertEquals(0, dm.updateExtensions(new ArrayList<>()));
        assertTrue(dm.searchExtensions(null).isEmpty());
    }

    @Test
    public void findMeNumbersAreReplacedAndListedByPriority() {
        // Added out of order, with priorities 2, 0 and 1.
        dm.replaceFindMeNumbers(Arrays.asList(new FindMeNumber("+15550000002", "Work", false, 2, 30),
                new FindMeNumber("+15550000000", "Home", true, 0, 20),
                new FindMeNumber("+15550000001", "Cell", true, 1, 10)));
        // Read back sorted by priority, so Home (0), Cell (1) and Work (2).
        List<FindMeNumber> numbers = dm.getFindMeNumbers();
        assertEquals(3, dm.getFindMeNumberCount());
        assertEquals("Home", numbers.get(0).getLabel());
        assertEquals("+15550000001", numbers.get(1).getNumber());
        assertEquals(30, numbers.get(2).getTimeout());
        assertFalse(numbers.get(2).isEnabled());
        // Replacing with an empty list removes every stored number.
        dm.replaceFindMeNumbers(new ArrayList<>());
        assertEquals(0, dm.getFindMeNumberCount());
    }
}
