/*
 * Tests CallsFragment, hosted in a bare FragmentActivity, under Robolectric. The list merges calls
 * and voicemail or recorded-call messages stored through DatabaseManager, newest first, and
 * updates when the database changes. The tests also cover the search box and kind spinner, which
 * narrow the list together, paging in steps of 100 when the end of the list is reached, and the
 * dial and player actions on a row. T0, voicemail and startCalls are shared with
 * VoicemailPlayerTest. setUp resets the repository's page size, which otherwise carries over from
 * one test to the next.
 */
package com.belrorix.voxox.ui.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.voxox.voxdirect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CallsFragmentTest {

    /**
     * Base time in seconds; voicemail multiplies it by 1000 because message timestamps are set in
     * milliseconds.
     */
    static final long T0 = 1_700_000_000L;

    private FragmentActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The repository is a process-wide enum whose page size only grows: each test starts on page one.
        Field limit = VoicemailRepository.class.getDeclaredField("limit");
        limit.setAccessible(true);
        // 100 is the first page size, which the paging test relies on when it expects 100 rows out
        // of 130.
        limit.setInt(VoicemailRepository.INSTANCE, 100);
    }

    /**
     * The uid joins number and date so every call is distinct; the fixed 30-second duration shows
     * as "00:30".
     */
    private static SimpleCall call(String number, String name, int type, long date) {
        return new SimpleCall.Builder().setUid(number + date).setNumber(number).setFromName(name)
                .setType(type).setDate(date).setDuration(30).build();
    }

    static Message voicemail(String id, String number, String name, Message.MessageStatus status, long date, String file) {
        return new Message.Builder().setType(Message.MessageType.VOICEMAIL).setMessageId(id)
                .setDirection(Message.MessageDirection.INBOUND).setStatus(status).setFromDid(number)
                .setToDid("+15559999").setContactDid(number).setFromName(name).setTimestamp(date * 1000)
                .setServerTimestamp(date * 1000).setFileLocal(file).setDuration(5).build();
    }

    /** Stores Ann's missed call, Bob's incoming call, Carl's new voicemail and Dana's read recorded call. */
    private static void storeFour() {
        // The dates give the display order Carl (T0-50), Ann (T0-100), Bob (T0-200), Dana
        // (T0-300).
        DatabaseManager.INSTANCE.saveCalls(List.of(call("+15550001", "Ann Lee", CallLog.Calls.MISSED_TYPE, T0 - 100),
                call("+15550002", "Bob Stone", CallLog.Calls.INCOMING_TYPE, T0 - 200)));
        DatabaseManager.INSTANCE.saveMessage(voicemail("vm1", "+15550003", "Carl Moss", Message.MessageStatus.NEW, T0 - 50, null));
        DatabaseManager.INSTANCE.saveMessage(new Message.Builder().setType(Message.MessageType.RECORDCALLS).setMessageId("rc1")
                .setDirection(Message.MessageDirection.OUTBOUND).setStatus(Message.MessageStatus.READ_LOCALLY)
                .setFromDid("+15559999").setToDid("+15550004").setContactDid("+15550004").setDialedName("Dana Ray")
                .setTimestamp((T0 - 300) * 1000).setServerTimestamp((T0 - 300) * 1000).build());
    }

    private static void idle() {
        // Moves the paused looper's clock ahead 50 ms and runs whatever falls due, including posts
        // that are delayed rather than due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static FragmentActivity startCalls() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the looper is
        // drained.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CallsFragment()).commitNow();
        idle();
        return host;
    }

    private void start() {
        activity = startCalls();
        list = activity.findViewById(R.id.Calls_list);
    }

    private View row(int position) {
        // Returns null for a row that is not laid out; the h900dp screen keeps every row of the
        // short lists in these tests on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private CharSequence title(int position) {
        return ((TextView) row(position).findViewById(R.id.CallsHistory_text)).getText();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Reads every adapter position, so this only works while all rows are bound, which is true
        // of the short lists here.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(title(i).toString());
        }
        return titles;
    }

    @Test
    public void listShowsCallsAndVoicemailsAndFollowsTheDatabase() {
        storeFour();
        start();

        assertEquals(List.of("Carl Moss", "Ann Lee", "Bob Stone", "Dana Ray"), titles());
        int red = ContextCompat.getColor(activity, R.color.red);
        int gray = ContextCompat.getColor(activity, R.color.mediumGray);
        // Row 1 is Ann's missed call, shown in red; row 2 is Bob's incoming call, shown in medium
        // gray.
        assertEquals(red, ((TextView) row(1).findViewById(R.id.CallsHistory_text)).getCurrentTextColor());
        assertEquals(gray, ((TextView) row(2).findViewById(R.id.CallsHistory_text)).getCurrentTextColor());
        // Carl's new voicemail (row 0) shows the missed marker, while Dana's locally read
        // recording (row 3) does not.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.CallsHistory_missed).getVisibility());
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.CallsHistory_missed).getVisibility());
        assertEquals(R.drawable.item_calls_history_voicemail,
                shadowOf(((ImageView) row(0).findViewById(R.id.CallsHistory_type)).getDrawable()).getCreatedFromResId());
        // The sub text is the number, then the call-type label, then the duration as mm:ss.
        assertEquals("+15550002 · Incoming call · 00:30",
                ((TextView) row(2).findViewById(R.id.CallsHistory_sub_text)).getText().toString());

        // Only the database changes here, yet the list picks up Eve's call at T0 and puts it
        // first.
        DatabaseManager.INSTANCE.saveCalls(List.of(call("+15550005", "Eve Park", CallLog.Calls.OUTGOING_TYPE, T0)));
        idle();
        assertEquals(List.of("Eve Park", "Carl Moss", "Ann Lee", "Bob Stone", "Dana Ray"), titles());
    }

    @Test
    public void searchAndKindNarrowTheList() {
        storeFour();
        start();
        EditText search = activity.findViewById(R.id.Calls_search);
        Spinner kind = activity.findViewById(R.id.Calls_filter);

        search.setText("mo");
        idle();
        assertEquals(List.of("Carl Moss"), titles());
        Spanned highlighted = (Spanned) title(0);
        TextAppearanceSpan span = highlighted.getSpans(0, highlighted.length(), TextAppearanceSpan.class)[0];
        // "mo" matches "Mo" in "Carl Moss" regardless of case; the five characters "Carl " put the
        // span at 5 to 7.
        assertEquals(5, highlighted.getSpanStart(span));
        assertEquals(7, highlighted.getSpanEnd(span));

        search.setText("");
        // The spinner entries follow the order of CallFilter.Kind, so an enum ordinal selects the
        // matching kind.
        kind.setSelection(CallFilter.Kind.MISSED.ordinal());
        idle();
        assertEquals(List.of("Ann Lee"), titles());
        kind.setSelection(CallFilter.Kind.RECORDED.ordinal());
        idle();
        assertEquals(List.of("Dana Ray"), titles());
        // The search and the kind filter apply together: the only recorded call is Dana Ray, which
        // does not contain "ann", so nothing is left.
        search.setText("ann");
        idle();
        assertEquals(List.of(), titles());
    }

    private void store(int count, long from) {
        List<SimpleCall> calls = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Numbers run "+1555100" plus from+i, and dates fall by one per call, so the list
            // shows the calls in index order with no names.
            calls.add(call("+1555100" + (from + i), null, CallLog.Calls.INCOMING_TYPE, T0 - from - i));
        }
        DatabaseManager.INSTANCE.saveCalls(calls);
    }

    private void scrollToEnd() {
        // Showing the last item counts as reaching the end, which asks for the next page of 100.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    @Test
    public void reachingTheEndLoadsTheNextPageOnlyWhenMoreExist() {
        store(130, 0);
        start();
        assertEquals(100, list.getAdapter().getItemCount());

        scrollToEnd();
        // The page size grows to 200, but only 130 calls exist, so all 130 show.
        assertEquals(130, list.getAdapter().getItemCount());
        // All shown: the end asks for no further page, so 80 more calls fill the second page only.
        scrollToEnd();
        store(80, 1000);
        idle();
        // 210 calls now exist and the list follows the database, but only up to the 200 allowed by
        // the unchanged page size.
        assertEquals(200, list.getAdapter().getItemCount());
        scrollToEnd();
        // This end asks for the third page (300), so all 210 calls show.
        assertEquals(210, list.getAdapter().getItemCount());
    }

    @Test
    public void rowActionsDialTheNumberAndOpenThePlayer() {
        storeFour();
        start();

        row(1).findViewById(R.id.CallsHistory_place_call_icon).performClick();
        // Row 1 is Ann's call, and its call icon starts ACTION_DIAL with a tel: URI of her number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+15550001", dial.getData().getSchemeSpecificPart());

        // A tap on a call row opens nothing; on a voicemail row it opens that message's player.
        row(1).findViewById(R.id.CallsHistory_info_layout).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        row(0).findViewById(R.id.CallsHistory_info_layout).performClick();
        AlertDialog player = ShadowAlertDialog.getLatestAlertDialog();
        // The player dialog takes its title from the voicemail's caller name.
        assertEquals("Carl Moss", shadowOf(player).getTitle().toString());
        assertNotNull(player.findViewById(R.id.MediaPlayer_play));
    }
}
