/*
 * Hosts ContactListFragment in a plain FragmentActivity and reads its rows as "name|extension
 * text". setUp adds two accounts; only the signed-in account's contacts appear, and none appear
 * before sign-in. Photo loads run as AsyncTasks whose executor the tests replace with a list, so
 * each test decides when, and in what order, loaded pictures arrive. Search is checked against
 * names and stored SMS bodies, and the list follows later database changes and ContactListStore
 * clearing. A row tap must open ContactDetailsActivity with that row's name and number.
 */
package com.belrorix.voxox.ui.contactlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.ContactAvatar;
import com.belrorix.voxox.internal.database.ContactLookupTest;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactListFragmentTest {

    private static final String BOB = "+13055550101";
    private static final String CAROL = "+13055550102";

    private FragmentActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Only alice signs in; dave's contact must never appear, proving the list is limited to
        // the signed-in account.
        AccountService.getInstance().addAccount("alice", "Secret#123", "sip", true)
                .addContact("Bob Stone", BOB, "201")
                .addContact("Carol Diaz", CAROL, "202");
        AccountService.getInstance().addAccount("dave", "Secret#456", "sip", true)
                .addContact("Eve Other", "+13055550109", "209");
    }

    private static void signIn() {
        assertTrue(TestSupport.signIn("alice", "Secret#123"));
    }

    /**
     * commitNow attaches the fragment at once; the idle then lets its posted loading finish before
     * the list is looked up.
     */
    private void open() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactListFragment()).commitNow();
        idle();
        list = activity.findViewById(R.id.contact_list);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows the list shows, as "name|extension text". */
    private List<String> rows() {
        // Idles and lays the list out first, so rows reflect the latest data before children are
        // read.
        idle();
        TestSupport.layout(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText() + "|"
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return rows;
    }

    private void search(String text) {
        ((EditText) activity.findViewById(R.id.contact_list_search)).setText(text);
    }

    private static void saveSms(String id, String from, String body, long time) {
        DatabaseManager.INSTANCE.saveMessage(new Message.Builder().setType(Message.MessageType.SMS)
                .setMessageId(id).setDirection(Message.MessageDirection.INBOUND)
                .setStatus(Message.MessageStatus.NEW).setFromDid(from).setToDid("+13055559999")
                .setBody(body).setTimestamp(time).setServerTimestamp(time).build());
    }

    /**
     * Throws if the icon holds anything other than a BitmapDrawable.
     */
    private static Bitmap shown(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(android.R.id.icon)).getDrawable()).getBitmap();
    }

    @Test
    public void listShowsTheSignedInAccountsContactsWithPhotoOrAvatar() {
        // The phone holds a contact named like Bob, with a photo.
        ContentValues values = new ContentValues();
        // A phone contact whose display name matches Bob Stone, with a thumbnail URI; Carol has no
        // such entry.
        values.put("contact_id", 5);
        values.put("display_name", "Bob Stone");
        values.put("photo_thumb_uri", "content://com.android.contacts/contacts/5/photo");
        Robolectric.setupContentProvider(ContactLookupTest.ContactsProvider.class, ContactsContract.AUTHORITY)
                .insert(ContactsContract.Data.CONTENT_URI, values);
        // A 96x96 solid blue PNG is served for that URI, so a shown photo can be recognised by its
        // centre pixel.
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                Uri.parse("content://com.android.contacts/contacts/5/photo"), () -> new ByteArrayInputStream(png.toByteArray()));
        List<Runnable> photoTasks = new ArrayList<>();
        // Photo tasks are only collected, so the first rows() sees the list before any photo has
        // loaded.
        ShadowPausedAsyncTask.overrideExecutor(photoTasks::add);
        signIn();
        open();

        assertEquals(List.of("Bob Stone|Ext. 201", "Carol Diaz|Ext. 202"), rows());
        // Iterates over a copy, because tasks that run may queue more work onto the same list.
        for (Runnable task : new ArrayList<>(photoTasks)) {
            task.run();
        }
        idle();
        int size = activity.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
        // The photo is scaled to contact_photo_size, and its centre is blue; Carol, with no photo,
        // gets the generated coloured avatar.
        assertEquals(size, shown(list.getChildAt(0)).getWidth());
        assertEquals(Color.BLUE, shown(list.getChildAt(0)).getPixel(size / 2, size / 2));
        assertTrue(shown(list.getChildAt(1)).sameAs(ContactAvatar.createBitmap("Carol Diaz", size, ContactAvatar.Style.WithColor)));
    }

    @Test
    public void aPhotoForARowReusedMeanwhileIsNotPutOnIt() {
        List<Runnable> photoTasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(photoTasks::add);
        signIn();
        open();
        // The first rows() call queues photo tasks for the initial children; clearing them means
        // indices 0 and 1 below belong to the two getView calls.
        rows();
        photoTasks.clear();

        // The row of Bob is bound to Carol before Bob's picture arrives.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);
        // Carol's task finishes first and Bob's arrives later; Bob's late result must not replace
        // Carol's avatar on the reused row.
        photoTasks.get(1).run();
        idle();
        photoTasks.get(0).run();
        idle();

        int size = activity.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
        assertEquals("Carol Diaz", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertTrue(shown(row).sameAs(ContactAvatar.createBitmap("Carol Diaz", size, ContactAvatar.Style.WithColor)));
    }

    @Test
    public void withoutASignedInAccountTheListIsEmpty() {
        open();

        // With no signed-in account the list has no rows at all.
        assertEquals(List.of(), rows());
    }

    @Test
    public void searchNarrowsTheListAndFollowsTheDatabase() {
        signIn();
        saveSms("m1", BOB, "Lunch at noon?", 1000);
        saveSms("m2", CAROL, "See you there", 2000);
        open();

        // "lunch" matches only Bob's message body, while "carol" matches a contact name.
        search("lunch");
        assertEquals(List.of("Bob Stone|Ext. 201"), rows());
        search("carol");
        assertEquals(List.of("Carol Diaz|Ext. 202"), rows());
        search("");
        assertEquals(List.of("Bob Stone|Ext. 201", "Carol Diaz|Ext. 202"), rows());

        search("lunch");
        // Marking m1 DELETED with notification makes the current "lunch" search empty without
        // typing again.
        DatabaseManager.INSTANCE.updateMessageStatusForType("m1", Message.MessageType.SMS, Message.MessageStatus.DELETED, true);
        assertEquals(List.of(), rows());

        search("see");
        assertEquals(List.of("Carol Diaz|Ext. 202"), rows());
        // Clearing ContactListStore empties the list even while a search is active.
        ContactListStore.INSTANCE.clear();
        assertEquals(List.of(), rows());
    }

    @Test
    public void tappingARowOpensTheContactsDetails() {
        signIn();
        open();
        rows();

        // Position 1 is Carol, so the details intent must carry her name and number.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Carol Diaz", intent.getStringExtra(ContactDetailsActivity.EXTRA_NAME));
        assertEquals(CAROL, intent.getStringExtra(ContactDetailsActivity.EXTRA_NUMBER));
    }
}
