/*
 * Checks how DatabaseManager builds contacts and resolves numbers, against a fake contacts
 * provider registered under the real contacts authority. The provider keeps a single in-memory
 * data table and rewrites each query URI into a SELECT over that table. The shapes it returns
 * match what the contacts, phone lookup and per-kind data URIs give on a device. setUp fills it
 * from ROWS and stores one extension. The tests then compare DatabaseManager's answers with those
 * rows.
 */
package com.belrorix.voxox.internal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.Extension;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;

import core.common.app.util.NumberUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest {
    /**
     * Mimetypes are stored with this prefix, as Android's contacts data rows carry it.
     */
    private static final String ITEM = "vnd.android.cursor.item/";
    private final DatabaseManager dm = DatabaseManager.INSTANCE;

    /**
     * Each row is contact ID, starred, mimetype, data1, data2. Contact 7 has blank email and
     * organization rows ahead of the real ones, two events, and the only starred row. Contact 8
     * has just one phone.
     */
    private static final String[][] ROWS = {
            {"7", "1", "phone_v2", "+1 555 333 4444", "2"}, {"7", "0", "email_v2", "", null},
            {"7", "0", "email_v2", "ann@example.com", null}, {"7", "0", "email_v2", "ann@work.example", null},
            {"7", "0", "postal-address_v2", "1 Main St", null}, {"7", "0", "organization", "", null},
            {"7", "0", "organization", "Acme", null}, {"7", "0", "contact_event", "2010-05-05", "1"},
            {"7", "0", "contact_event", "1990-01-02", "3"}, {"8", "0", "phone_v2", "+1 555 333 5555", "1"}};

    /**
     * Android's contacts provider for the queries DatabaseManager makes, over one in-memory data table
     * filled through insert (the contact screens' tests use it too).
     */
    public static class ContactsProvider extends ContentProvider {
        /**
         * Passing null to create opens an in-memory database, which is dropped with the provider.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Column names follow Android's contacts data table, so the code under test can use
            // the ContactsContract constants.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name, starred,"
                    + " mimetype, data1 TEXT, data2 TEXT, data3, data4, data7, data8, data9, data10, photo_thumb_uri)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> path = uri.getPathSegments();
            String table = "SELECT * FROM data";
            // The first path segment picks the view. "contacts" groups data rows into one row per
            // contact, and max() makes a contact starred when any of its rows is.
            if (path.get(0).equals("contacts")) {
                table = "SELECT contact_id AS _id, display_name, max(starred) AS starred,"
                        + " max(photo_thumb_uri) AS photo_thumb_uri FROM data GROUP BY contact_id";
            } else if (path.get(0).equals("phone_lookup")) {
                // The second segment is the number looked up. It is normalised the way add
                // normalised data4, so "+15553334444" finds the row stored as "+1 555 333 4444".
                table = "SELECT contact_id AS _id, display_name, data3 AS label, data2 AS type, data1 AS number,"
                        + " data4 AS normalized_number, NULL AS photo_thumb_uri FROM data WHERE mimetype = '"
                        + ITEM + "phone_v2' AND data4 = '" + NumberUtils.normalize(path.get(1)) + "'";
            } else if (path.size() > 1) {
                String kind = path.get(1).equals("phones") ? "phone_v2"
                        : path.get(1).equals("emails") ? "email_v2" : "postal-address_v2";
                table += " WHERE mimetype = '" + ITEM + kind + "'";
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // The rewritten SELECT serves as a subquery table, so the caller's projection,
            // selection and sort apply to the renamed columns.
            builder.setTables("(" + table + ")");
            return builder.query(db, projection, selection, args, null, null, sort);
        }

        /** Adds one data row of a contact, its first field also normalised as the phone lookup matches it. */
        public void add(String contactId, String name, String starred, String mimetype, String data1, String data2) {
            ContentValues values = new ContentValues();
            values.put("contact_id", contactId);
            values.put("display_name", name);
            values.put("starred", starred);
            values.put("mimetype", ITEM + mimetype);
            values.put("data1", data1);
            values.put("data2", data2);
            // data4 is filled for every kind of row, but only phone rows are matched against it,
            // since the phone lookup also filters on mimetype.
            values.put("data4", NumberUtils.normalize(data1));
            insert(ContactsContract.Data.CONTENT_URI, values);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("data", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            // Only query and insert do anything here; the other operations do nothing and report
            // no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.reset();
        // Registering under ContactsContract.AUTHORITY makes the app's content resolver queries
        // reach this provider.
        ContactsProvider provider = Robolectric.setupContentProvider(ContactsProvider.class,
                ContactsContract.AUTHORITY);
        for (String[] row : ROWS) {
            // Rows of contact 7 are named "Ann Lee" and those of contact 8 "Bob".
            provider.add(row[0], row[0].equals("7") ? "Ann Lee" : "Bob", row[1], row[2], row[3], row[4]);
        }
        Extension extension = new Extension();
        extension.setExtension("101");
        extension.setFirstName("Front");
        extension.setLastName("Desk");
        // One extension, 101, so a lookup of "101" can resolve to an extension instead of a
        // contact.
        dm.updateExtensions(Collections.singletonList(extension));
    }

    @Test
    public void contactDetailsAndNumbersComeFromTheContactsProvider() {
        Contact ann = dm.getContact("7");
        assertEquals("+1 555 333 4444", ann.getNumber());
        // Blank email and organization rows are skipped, so only the filled values appear.
        assertEquals(Arrays.asList("ann@example.com", "ann@work.example"), ann.getEmails());
        assertEquals("1 Main St", ann.getAddress());
        assertEquals("Acme", ann.getOrganization());
        // The event kept is the second row, the one whose data2 is 3.
        assertEquals("1990-01-02", ann.getEvent());
        assertTrue(ann.isStarred());

        // The second argument is the real-time flag, so the contacts provider is asked.
        PhoneNumber contact = dm.getPhoneNumber("+15553334444", true);
        assertEquals("Ann Lee", contact.getName());
        assertEquals("7", contact.getContactId());
        PhoneNumber extension = dm.getPhoneNumber("101", true);
        assertEquals("Front Desk", extension.getName());
        assertTrue(extension.isExtension());
        // A number found nowhere comes back holding just itself, marked neither contact nor
        // extension.
        PhoneNumber bare = dm.getPhoneNumber("+15559998888", true);
        assertEquals("+15559998888", bare.getNumber());
        assertFalse(bare.isContact() || bare.isExtension());
    }

    @Test
    public void missingDetailsAndSkippedLookupsGiveEmptyAnswers() {
        // Bob has only a phone row, so his list is empty and his other details are null.
        Contact bob = dm.getContact("8");
        assertTrue(bob.getEmails().isEmpty());
        assertNull(bob.getAddress());
        assertNull(bob.getOrganization());
        assertNull(bob.getEvent());
        assertFalse(bob.isStarred());
        // Without the real-time flag the contacts provider is not asked.
        assertFalse(dm.getPhoneNumber("+15553334444", false).isContact());
    }
}
