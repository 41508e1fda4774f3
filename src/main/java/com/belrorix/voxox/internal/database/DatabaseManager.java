package com.belrorix.voxox.internal.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.cursor.CallLogCursor;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.database.cursor.FindMeNumberCursor;
import com.belrorix.voxox.internal.database.cursor.ExtensionCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor;
import com.belrorix.voxox.internal.database.cursor.MessageSummaryCursor;
import com.belrorix.voxox.internal.datatypes.CallMessage;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.Extension;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.Message.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message.MessageType;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.Rate;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;
import com.belrorix.voxox.ui.ContactsListener;
import com.belrorix.voxox.ui.contactlist.ContactListStore;
import com.belrorix.voxox.ui.voicemail.VoicemailRepository;

import core.common.app.util.AppEvents;
import core.common.app.util.AppLog;
import core.common.app.util.ModelFactory;
import core.common.app.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/** Singleton used to manage the retrieval and update of data from/to the database. */
@Instrumented
public enum  DatabaseManager {
    /**
     * The single constant holds one listener list for the whole process.
     */
    INSTANCE;

    /** Debug tag. */
    private static final String TAG = DatabaseManager.class.getSimpleName();

    /** Query string to count the new voicemail and recorded call messages. */
    private static final String UNREAD_VOICEMAIL_COUNT_QUERY = " SELECT count(*) "
            + " FROM message WHERE ( status = " + MessageStatus.NEW.ordinal()
            + " AND ( type = " + MessageType.VOICEMAIL.ordinal()
            + " OR type = " + MessageType.RECORDCALLS.ordinal() + ") "
            + " ) ";

    /** Contacts column projections */
    static final String[] CONTACT_COLUMNS = {"_id", "display_name", "label", "type", "number",
            "normalized_number", "photo_thumb_uri"};

    /** Phone number columns projections. */
    private static final String[] PHONE_COLUMNS = {"contact_id", "data1", "data4"};

    /** Call filters arguments: missed, new and not blocked. */
    private static final String[] CALL_FILTER_ARGS = {Integer.toString(CallLog.Calls.MISSED_TYPE), "1", "0"};

    /**
     * Listeners are kept in a plain list that is iterated on each notification. A listener must
     * not add or remove listeners from inside onDatasetChanged, or the iteration throws
     * ConcurrentModificationException.
     */
    private final List<DatasetListener> listeners;

    /** Constructor. */
    DatabaseManager() {
        listeners = new ArrayList<>();
    }

    /**
     * Notifies all listeners.
     */
    private void notifyAllListeners() {
        for (DatasetListener listener : listeners) {
            listener.onDatasetChanged();
        }
    }

    /**
     * Checks if a message exists in a table.
     *
     * @param type the message type.
     * @param messageId the id of the message.
     *
     * @return true if the message exists false otherwise.
     */
    private boolean messageExists(final MessageType type, final String messageId) {
        boolean result = false;

        // An empty or null id returns false without querying.
        if (!TextUtils.isEmpty(messageId)) {
            final String[] args = new String[]{messageId, String.valueOf(type.ordinal())};
            final String query = "SELECT count() "
                    + " FROM message WHERE message_id = ? "
                    + "   AND type = ? ";
            final int count = DatabaseHelper.getInstance().count(query, args);
            result = count > 0;
        }

        return result;
    }

    /**
     * Retrieves message with specified id and type.
     *
     * @param messageId the id of the message.
     * @param type      the type of the message.
     *
     * @return message with specified id and type.
     */
    public Message getMessage(final String messageId, final MessageType type) {
        Message result = null;

        // An empty or null id returns null without querying. Only the first matching row is read.
        if (!TextUtils.isEmpty(messageId)) {
            final String[] args = new String[]{messageId, String.valueOf(type.ordinal())};
            final DatabaseHelper database = DatabaseHelper.getInstance();
            final Cursor cursor;

            // The helper is a SQLiteOpenHelper, never a SQLiteDatabase, so the first branch runs and
            // the helper itself passes the call to SQLiteInstrumentation. Every query, update and
            // delete in this class uses this split.
            if (!((Object) database instanceof SQLiteDatabase)) {
                cursor = database.query("message", SqlConstants.messageProjection, "message_id = ? "
                        + " AND type = ? ", args, null, null, null, "1");
            } else {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message", SqlConstants.messageProjection, "message_id = ? "
                        + " AND type = ? ", args, null, null, null, "1");
            }
            try{
            if (cursor != null) {
            if (cursor.moveToFirst()) {
                    result = ModelFactory.buildMessage(new MessageCursor(cursor));
                }

            }
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * Retrieves the message stored with the given local timestamp.
     *
     * @param timestamp the local timestamp of the message.
     *
     * @return the message, or null if none was found.
     */
    public Message getMessageByTimestamp(final long timestamp) {
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final String selection = "timestamp=" + timestamp;
        final Cursor cursor;

        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("message", SqlConstants.messageProjection, selection, null, null, null, null, "1");
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message", SqlConstants.messageProjection, selection, null, null, null, null, "1");
        }

        final Message result;
        try {
            result = (cursor != null) && cursor.moveToFirst() ? ModelFactory.buildMessage(new MessageCursor(cursor)) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Retrieves the draft message for the given number.
     *
     * @param number the contact number.
     *
     * @return the draft message, or null if none was found.
     */
    public Message getDraftMessage(final String number) {
        final String normalized = NumberUtils.normalize(number);
        Message result = null;

        // Numbers whose normalized form has 3 characters or fewer never have a draft looked up and
        // return null.
        if (!TextUtils.isEmpty(normalized) && normalized.length() > 3) {
            final String selection = "contact_did = ?  AND status = " + MessageStatus.DRAFT.ordinal();
            final String[] args = {normalized};
            final DatabaseHelper database = DatabaseHelper.getInstance();
            final Cursor cursor;

            if (!((Object) database instanceof SQLiteDatabase)) {
                cursor = database.query("message", SqlConstants.messageProjection, selection, args, null, null, null, "1");
            } else {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message", SqlConstants.messageProjection, selection, args, null, null, null, "1");
            }

            try {
                if ((cursor != null) && cursor.moveToFirst()) {
                    result = ModelFactory.buildMessage(new MessageCursor(cursor));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    public Contact getContact(final String contactId) {
        return new Contact.Builder()
                .setId(contactId)
                .setNumber(NumberUtils.numberForContactId(contactId))
                .setEmails(getContactEmails(contactId))
                .setAddress(getContactAddress(contactId))
                .setOrganization(getContactOrganization(contactId))
                .setEvent(getContactEvent(contactId))
                .setStarred(isStarredContact(contactId))
                .build();
    }

    /**
     * Returns the organization for the given contact.
     *
     * @param contactId the contact id.
     *
     * @return the organization for the given contact.
     */
    public String getContactOrganization(final String contactId) {
        String result = null;
        final String[] projection = {"data1"};
        final Cursor cursor = VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, projection,
                        "contact_id = ? AND mimetype = ?",
                        new String[]{contactId, "vnd.android.cursor.item/organization"}, null);

        if (cursor != null) {
            // Rows are read until one has a non-empty value. If every row is empty, the last row's
            // value, empty or null, is returned. With no rows the result is null.
            if (cursor.moveToNext()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("data1"));
                } while (cursor.moveToNext() && TextUtils.isEmpty(result));
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Returns a cursor over the phone numbers of the given contact.
     *
     * @param contactId the contact id.
     *
     * @return the phone numbers cursor, or null if the query failed.
     */
    public ContactCursor getContactPhoneNumbers(final String contactId) {
        final String[] projection = {"_id", "contact_id", "display_name", "data1", "data4", "data3", "data2", "data1"};
        final Cursor cursor = VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "contact_id = " + contactId, null, null);
        // The caller owns the returned cursor and must close it.
        return cursor != null ? new ContactCursor(cursor) : null;
    }

    /**
     * Updates the status of call message.
     *
     * @param callId the call.
     *
     * @return the number of rows affected.
     */
    public int markCallAsRead(final int callId) {
        int result = 0;
        final ContentValues values = new ContentValues();
        values.put("new", 0);
        final String[] args = new String[]{String.valueOf(callId)};
        final DatabaseHelper database = DatabaseHelper.getInstance();

        if (!((Object) database instanceof SQLiteDatabase)) {
            result = database.update("call", values, "_id = ? ", args);
        } else {
            result = SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "call", values, "_id = ? ", args);
        }

        return result;
    }

    /**
     * Deletes the messages of the given cursor that have no message id, if there are deleted messages without an id.
     *
     * @param contactCursor the cursor to work with.
     */
    public void removeUnsentMessages(final Cursor contactCursor) {
        // Nothing is deleted unless at least one row is both deleted and without a message id.
        // Then every row in the given cursor that lacks a message id is removed by its timestamp.
        // The cursor needs timestamp and message_id columns. It is left past its last row and is
        // not closed here.
        if (hasDeletedMessagesWithoutId() && (contactCursor != null) && contactCursor.moveToFirst()) {
            final int timestampIndex = contactCursor.getColumnIndex("timestamp");
            final int messageIdIndex = contactCursor.getColumnIndex("message_id");

            do {
                final String messageId = contactCursor.getString(messageIdIndex);

                if (TextUtils.isEmpty(messageId)) {
                    final String timestamp = contactCursor.getString(timestampIndex);
                    // This removes every message with that timestamp, of any type.
                    deleteMessagesByTimestamp(timestamp);
                }
            } while (contactCursor.moveToNext());
        }
    }

    /**
     * Checks for any deleted messages without a message id.
     *
     * @return true if found any deleted messages without message ids.
     */
    private boolean hasDeletedMessagesWithoutId() {
        final String query = "SELECT count() "
                + " FROM message WHERE status = " + MessageStatus.DELETED.ordinal()
                + " AND message_id is NULL ";
        return DatabaseHelper.getInstance().count(query, null) > 0;
    }

    /**
     * Queries sms messages by a specific status and message direction.
     *
     * @param status    the status to filter by.
     * @param direction the direction to filter by.
     * @param ascending whether to sort by server timestamp ascending instead of descending.
     *
     * @return messages by a specific status and message direction.
     */
    private List<Message> queryMessagesByStatusAndDirection(final MessageStatus status, final MessageDirection direction, final boolean ascending) {
        final List<Message> result = new ArrayList<>();
        final String selection = "type = " + MessageType.SMS.ordinal() + " AND status = " + status.ordinal()
                + " AND direction = " + direction.ordinal();
        final String sort = ascending ? "server_timestamp ASC" : "server_timestamp DESC";
        final Cursor cursor;
        final DatabaseHelper database = DatabaseHelper.getInstance();

        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("message",
                    SqlConstants.messageProjection,
                    selection,
                    null,
                    null, null,
                    sort, null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message",
                    SqlConstants.messageProjection,
                    selection,
                    null, null, null,
                    sort, null);
        }

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final MessageCursor messageCursor = new MessageCursor(cursor);
                        final Message message = ModelFactory.buildMessage(messageCursor);

                        if (message != null) {
                            result.add(message);
                        } else {
                            // A row that cannot be built is reported and skipped, so the list may
                            // be shorter than the cursor.
                            AppEvents.getInstance().reportError(TAG, "getSmsMessages() : buildMessage() returns null",
                                    "message id = " + messageCursor.getMessageId() + " type = " + messageCursor.getMessageType());
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /** @return the list of new incoming sms messages. */
    public List<Message> getNewIncomingSms() {
        return queryMessagesByStatusAndDirection(MessageStatus.NEW, MessageDirection.INBOUND, false);
    }

    /** @return the list of pending outgoing sms messages. */
    public List<Message> getOutboundPendingSms() {
        // Pending outbound sms come back oldest first, incoming ones newest first.
        return queryMessagesByStatusAndDirection(MessageStatus.PENDING, MessageDirection.OUTBOUND, true);
    }

    public List<Message> getNewVoiceMessages(final MessageType type) {
        final List<Message> result = new ArrayList<>();
        final String selection = "status = " + MessageStatus.NEW.ordinal()
                + " AND type = " + type.ordinal();
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;

        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("message",
                    SqlConstants.messageProjection,
                    selection,
                    null,
                    null, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message",
                    SqlConstants.messageProjection,
                    selection,
                    null, null, null, null, null);
        }

        // The cursor is closed even if building a message throws.
        try{
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final MessageCursor messageCursor = new MessageCursor(cursor);
                    final Message message = ModelFactory.buildMessage(messageCursor);

                    if (message != null) {
                        result.add(message);
                    } else {
                        AppEvents.getInstance().reportError(TAG, "getAllNewVoiceMessages() : buildMessage() returns null",
                                "message id = " + messageCursor.getMessageId() + " type = " + messageCursor.getMessageType());
                    }
                } while (cursor.moveToNext());
            }

        }
    }finally {
        if (cursor != null) {
            cursor.close();
        }
    }
        return result;
    }

    /**
     * Updates call type, duration, blocked status etc.
     *
     * @param call the call data.
     */
    private int updateCall(final SimpleCall call) {
        int result = 0;
        final String where = "uid = ? ";
        // Rows are matched on the server uid, not on _id.
        final String[] args = {call.getUid()};
        final ContentValues values = new ContentValues();

        // The "new" column is cleared only when the call reports isNew(). Otherwise the stored
        // flag is kept.
        if (call.isNew()) {
            values.put("new", 0);
        }

        values.put("type", call.getType());
        values.put("duration", call.getDuration());
        values.put("blocked", call.isBlocked() ? 1 : 0);
        values.put("is_extension", call.isExtension());
        values.put("dialed_name", call.getDialedName());
        values.put("dialed_number", call.getDialedNumber());
        values.put("from_name", call.getFromName());
        final DatabaseHelper database = DatabaseHelper.getInstance();

        if (!((Object) database instanceof SQLiteDatabase)) {
            result = database.update("call", values, where, args);
        } else {
            result = SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "call", values, where, args);
        }

        return result;
    }

    /**
     * Turns the call into content values.
     *
     * @param call    the call to convert.
     * @param context the application context.
     *
     * @return content values that is wrapped from the given call.
     */
    private ContentValues buildCallValues(final SimpleCall call, final Context context) {
        // Call dates are stored in ms, so a date of 1,700,000,000 s is saved as 1,700,000,000,000.
        // contact_did holds the normalized number so lookups by normalized number match.
        final ContentValues values = new ContentValues();
        final String number = call.getNumber();
        values.put("number", call.getNumber());

        // in ms
        values.put("date", call.getDate() * 1000L);
        values.put("type", call.getType());
        values.put("duration", call.getDuration());
        // The "new" column holds the inverse of SimpleCall.isNew(): a call with isNew() true is
        // stored as 0. updateCall and getCallSaveAction use the same inversion, so all three must
        // change together or calls will be flagged wrongly or rewritten on every sync.
        values.put("new", !call.isNew() ? 1 : 0);
        values.put("uid", call.getUid());
        values.put("blocked", call.isBlocked() ? 1 : 0);
        values.put("is_extension", call.isExtension());
        values.put("dialed_name", call.getDialedName());
        values.put("dialed_number", call.getDialedNumber());

        values.put("from_name", call.getFromName());
        values.put("contact_did", NumberUtils.normalize(number));
        return values;
    }

    /**
     * Saves a list of extensions for offline dialing.
     *
     * @param extensions the list of extensions to be saved.
     *
     * @return number of rows affected.
     */
    public int updateExtensions(final List<Extension> extensions) {
        // The table is emptied before the list is read, so the list must not be null. An empty
        // list leaves no extensions.
        DatabaseHelper.getInstance().clearExtensions();

        int result = 0;

        for (int i = 0; i < extensions.size(); i++) {

            final Extension extension = extensions.get(i);
            final ContentValues values = buildExtensionValues(extension);
            final long id = DatabaseHelper.getInstance().insert("extensions", values);

            // A failed insert is logged and not counted. The update broadcast is still sent.
            if (id > 0) {
                result += 1;

            } else {
                AppLog.error(TAG, "updateExtensions(): failed to add entry.");
            }
        }

        notifyExtensionsUpdated();
        return result;
    }

    /** @param contactId the contact id. */
    public boolean isStarredContact(final String contactId) {
        boolean result = false;
        final String[] projection = new String[]{"starred"};
        final String selection = "_id = " + contactId;
        Cursor cursor = VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final int value = cursor.getInt(0);
                // A missing contact, or a failed query, gives false.
                result = value > 0;
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns event value for the given contact.
     *
     * @param contactId the contact id.
     *
     * @return the event value for the given contact.
     */
    public String getContactEvent(final String contactId) {
        String result = null;
        final String[] projection = {"display_name", "contact_id", "data1"};
        final String selection = "contact_id = " + contactId + " AND mimetype= ? AND data2=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;
        final String[] selectionArgs = {"vnd.android.cursor.item/contact_event"};
        final Cursor cursor = VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("data1"));
                } while (cursor.moveToNext() && TextUtils.isEmpty(result));
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Turns the given extension into content values.
     *
     * @param extension the extension to convert.
     */
    private ContentValues buildExtensionValues(final Extension extension) {
        final ContentValues values = new ContentValues();
        values.put("extension", extension.getExtension());
        values.put("first_name", extension.getFirstName());
        values.put("last_name", extension.getLastName());
        values.put("email", extension.getEmail());
        values.put("mobile_number", extension.getMobileNumber());
        values.put("enabled", extension.isEnabled());
        values.put("company_user_id", extension.getCompanyUserId());
        values.put("company_id", extension.getCompanyId());
        values.put("company_user_did", extension.getCompanyUserDid());
        values.put("status_id", extension.getStatusId());
        values.put("login", extension.getLogin());
        values.put("partner_id", extension.getPartnerId());
        values.put("status_name", extension.getStatusName());
        values.put("status_code", extension.getStatusCode());
        return values;
    }

    /**
     * Returns the postal address for the given contact.
     *
     * @param contactId the contact id.
     *
     * @return the formatted postal address for the given contact.
     */
    public String getContactAddress(final String contactId) {
        String result = null;
        final String[] projection = {"_id", "contact_id", "data4", "data7", "data8", "data9", "data10", "data1"};
        final String selection = "contact_id = " + contactId;
        final Cursor cursor = VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getString(cursor.getColumnIndex("data1"));
                } while (cursor.moveToNext() && TextUtils.isEmpty(result));
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns the email addresses of the given contact.
     *
     * @param contactId the contact id.
     *
     * @return the non-empty email addresses of the given contact.
     */
    public List<String> getContactEmails(final String contactId) {
        final List<String> result = new ArrayList<>();
        final String selection = "contact_id = " + contactId;
        final String[] projection = {"_id", "contact_id", "data1"};
        final Cursor cursor = VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final String value = cursor.getString(cursor.getColumnIndex("data1"));

                    // Empty values are skipped. Duplicates are kept, and a failed query gives an
                    // empty list.
                    if (!TextUtils.isEmpty(value)) {
                        result.add(value);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Saves the rate for a specified number.
     *
     * @param rates the rate object to be saved in the database.
     */
    public void updateRates(final ArrayList<Rate> rates) {

        final ContentValues values = new ContentValues();
        // Every rate in one batch gets the same timestamp.
        final long now = System.currentTimeMillis();

        for (final Rate rate : rates) {

            if (rate == null) {
                continue;
            }

            // The same ContentValues is reused for every rate. Clearing it drops the key column
            // added for the previous insert, which would otherwise be written into this rate's
            // update.
            values.clear();
            values.put("destination_number", rate.getDestinationNumber());
            values.put("rate_type", rate.getRateType());
            values.put("destination", rate.getDestination());
            values.put("country", rate.getCountry());
            values.put("country_code", rate.getCountryCode());
            values.put("region", rate.getRegion());
            values.put("price", rate.getPrice());
            values.put("discount_minutes", rate.getDiscountMinutes());
            values.put("discount_percent", rate.getDiscountPercent());
            values.put("forbidden", rate.isForbidden() ? 1 : 0);

            // Timestamp.
            values.put("timestamp", now);

            final String selection = "number_normalized_no_exit_code = ?  AND rate_type = ? ";
            final String normalized = NumberUtils.normalize(rate.getDestinationNumber());
            // The stored rate_type comes from getRateType(), while getRate looks rows up by
            // RateType.ordinal(). The two must agree, or saved rates are never found.
            final String[] args = {normalized, String.valueOf(rate.getRateType())};
            final DatabaseHelper database = DatabaseHelper.getInstance();
            final int rows;
            if (!((Object) database instanceof SQLiteDatabase)) {
                rows = database.update("rates", values, selection, args);
            } else {
                rows = SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "rates", values, selection, args);
            }

            AppLog.debug(TAG, "updateRates(): Database Update. rows = " + rows);

            // If no row exists for the normalized number and type, a new row is inserted. The key
            // column is added only here, because the update already matched on it.
            if (rows == 0) {
                values.put("number_normalized_no_exit_code", normalized);
                final long rowId = DatabaseHelper.getInstance().insert("rates", values);
                AppLog.debug(TAG, "updateRates(): Database insert. rowId = " + rowId);
            }
        }
    }

    /** Replaces the stored FindMeNumber objects with the given ones. */
    public void replaceFindMeNumbers(List<FindMeNumber> findMeNumbers) {

        // All stored rows are deleted first, so an empty list leaves the table empty. The list
        // must not be null.
        DatabaseHelper database = DatabaseHelper.getInstance();
        if (!((Object) database instanceof SQLiteDatabase)) {
            database.delete("find_me_number", null, null);
        } else {
            SQLiteInstrumentation.delete((SQLiteDatabase) (Object) database, "find_me_number", null, null);
        }

        if (!findMeNumbers.isEmpty()) {

            final ContentValues values = new ContentValues();

            for (final FindMeNumber findMeNumber : findMeNumbers) {
                final boolean enabled = findMeNumber.isEnabled();
                final String number = findMeNumber.getOffnetNumber();
                final String label = findMeNumber.getLabel();
                final long priority = findMeNumber.getPriority();
                final long timeout = findMeNumber.getTimeout();

                // One ContentValues is reused for every number and is cleared each time.
                values.clear();
                values.put("enable", enabled);
                values.put("offnetNumber", number);
                values.put("label", label);
                values.put("priority", priority);
                values.put("timeout", timeout);
                DatabaseHelper.getInstance().insert("find_me_number", values);
            }
        }
    }

    /**
     * Returns a PhoneNumber object from phone number.
     *
     * @param number              the phone number.
     * @param realtimeContactFlag Do real time lookup from contact database.
     *
     * @return PhoneNumber from phone number.
     */
    public PhoneNumber getPhoneNumber(final String number, final boolean realtimeContactFlag) {
        PhoneNumber result = null;
        final String normalizedNumber = NumberUtils.normalize(number);
        final boolean hasNumber = !TextUtils.isEmpty(normalizedNumber);

        // The contact lookup runs only when asked for and when the number normalizes to something
        // non-empty. It uses the raw number.
        if (hasNumber && realtimeContactFlag) {
            final ContentResolver resolver = VoxoxApp.getContext().getContentResolver();
            final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = null;

            try {
                cursor = resolver.query(lookupUri, CONTACT_COLUMNS, null, null, null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    result = ModelFactory.buildFromContact(number, cursor);
                }
            } finally {
                if ((cursor != null) && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // Lookup in the extensions database.
        final Extension extension = getExtension(number);

        // A matching extension replaces any contact found above, so extensions take precedence
        // over contacts.
        if (extension != null) {
            result = ModelFactory.buildFromExtension(number, extension);
        }

        // Fall back to a number built from the given string.
        if (result == null) {
            // Only when neither lookup matched is the result built from the number itself.
            result = ModelFactory.buildFromNumber(number, Boolean.FALSE);
        }

        return result;
    }

    /**
     * Queries messages for which the specified number participated, either as the sender or receiver.
     *
     * @param contactDid the number to filter by.
     *
     * @return messages for which the specified number participated, either as the sender or receiver.
     */
    public Cursor queryMessagesByNumber(final String contactDid) {
        // Null is returned when the number normalizes to empty. Otherwise the caller owns the
        // cursor.
        Cursor result = null;
        final String normalized = NumberUtils.normalize(contactDid);
        if (!TextUtils.isEmpty(normalized)) {
            final String[] selectionArgs = {normalized};
            final DatabaseHelper database = DatabaseHelper.getInstance();
            if (!((Object) database instanceof SQLiteDatabase)) {
                result = database.query("message",
                        SqlConstants.messageTypeProjection,
                        SqlConstants.contactTypeFilter,
                        selectionArgs, null, null, null, null);
            } else {
                result = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message",
                        SqlConstants.messageTypeProjection,
                        SqlConstants.contactTypeFilter,
                        selectionArgs, null, null, null, null);
            }
        }
        return result;
    }

    /**
     * @return call rate for the given number.
     */
    public Rate getCallRate(final String number) {
        return getRate(number, Rate.RateType.RATE_TYPE_CALL);
    }

    /**
     * @return sms rate for the given number.
     */
    public Rate getSmsRate(final String number) {
        return getRate(number, Rate.RateType.RATE_TYPE_SMS);
    }

    /**
     * Queries all new inbound sms conversations.
     */
    public List<Message> getInboundSmsConversations() {
        // One row is returned per contact_did, and groups are ordered by their newest server
        // timestamp.
        String selection = " WHERE ( m.contact_did IS NOT NULL ) "
                + " AND m." + SqlConstants.newStatusFilter
                + " AND m.type = " + MessageType.SMS.ordinal()
                + " AND m.direction = " + MessageDirection.INBOUND.ordinal();

        final String query = "SELECT m._id, m.server_timestamp, m.body, m.translated, m.direction, m.type,"
                + " m.from_did, m.to_did, m.contact_did, m.status "
                + " FROM message m "
                + selection
                + " GROUP BY m.contact_did "
                + " ORDER BY MAX(m.server_timestamp) DESC ";

        return queryMessagesRaw(query);
    }

    /**
     * Saves new incoming message.
     *
     * @param message the message data.
     *
     * @return true if a row was inserted or changed by the message id, false otherwise.
     */
    public boolean saveMessage(final Message message) {

        // Messages that are not calls are stored with a duration of -1 and no local file.
        int duration = -1;
        String fileLocal = null;

        // Extract the audio media data.
        if (message.isCall()) {
            final CallMessage callMessage = (CallMessage) message;
            fileLocal = callMessage.getFileLocal();
            duration = callMessage.getDuration();
        }

        boolean result = false;
        // A message is matched on message id plus type, so the same id may exist once per type. An
        // empty or null id never counts as existing and falls through to the timestamp or insert
        // paths.
        final boolean exists = messageExists(message.getType(), message.getMessageId());

        if (exists) {
            final Message existingMessage = getMessage(message.getMessageId(), message.getType());

            // An unchanged message causes no write and the method returns false.
            if (!existingMessage.equals(message)) {
                final ContentValues values = new ContentValues();
                final String[] args = {message.getMessageId(), Integer.toString(message.getType().ordinal())};
                // The status is not part of the filled values, so each path decides on its own
                // whether to write it.
                fillMessageValues(values, message);
                values.put("duration", duration);

                // An incoming message that is already read leaves the stored status as it is. Only
                // unread messages overwrite it.
                if (!message.isRead()) {
                    values.put("status", message.getStatus().ordinal());
                }

                final DatabaseHelper database = DatabaseHelper.getInstance();
                int rows;
                if (!((Object) database instanceof SQLiteDatabase)) {
                    rows = database.update("message", values,
                            "message_id = ? AND type = ? ", args);
                } else {
                    rows = SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values,
                            "message_id = ? AND type = ? ", args);
                }
                // This returns true only when the update changed at least one row.
                if (rows > 0) {
                    result = true;
                }
            }
        } else {
            // A locally created sms already has a row with this timestamp; update it with the server data.
            if (message.isSms() && hasSmsAtTimestamp(message.getTimestamp())) {
                final ContentValues values = new ContentValues();
                final String timestamp = String.valueOf(message.getTimestamp());
                final String[] args = {timestamp, Integer.toString(message.getType().ordinal())};
                values.put("message_id", message.getMessageId());
                values.put("server_timestamp", message.getServerTimestamp());
                values.put("status", message.getStatus().ordinal());
                values.put("duration", duration);
                final DatabaseHelper database = DatabaseHelper.getInstance();

                if (!((Object) database instanceof SQLiteDatabase)) {
                    database.update("message", values, "timestamp = ?  AND type = ? ", args);
                } else {
                    SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values, "timestamp = ?  AND type = ? ", args);
                }

                // This path adopts the server id, server timestamp and status on the local row but
                // still returns false and fires no new-message event. Callers use the return value
                // to mean "a new row was added, or a stored row was changed by its id".
                result = false;
            } else {
                // file_local and the call details are written only on insert. Later updates by
                // message id leave them untouched.
                final ContentValues values = new ContentValues();
                fillMessageValues(values, message);
                values.put("status", message.getStatus().ordinal());
                values.put("duration", duration);
                values.put("file_local", fileLocal);

                // The read and delivered dates are set to the message timestamp.
                values.put("read", message.getTimestamp());
                values.put("delivered", message.getTimestamp());

                // Call details
                if (message.isCall()) {
                    final CallMessage callMessage = (CallMessage) message;
                    values.put("is_extension", callMessage.isExtension());
                    values.put("dialed_name", callMessage.getDialedName());
                    values.put("dialed_number", callMessage.getDialedNumber());
                    values.put("from_name", callMessage.getFromName());
                }

                // The row id is only passed to onMessageSaved. The method reports true and fires
                // the event whatever insert returns.
                final long rowId = DatabaseHelper.getInstance().insert("message", values);
                onMessageSaved(message, rowId);

                // At most one event fires: a new-message event takes precedence over an update
                // event.
                if (message.shouldNotifyNew()) {
                    AppEvents.getInstance().onNewMessage(message);
                } else if (message.shouldNotifyUpdate()) {
                    AppEvents.getInstance().onMessageUpdated(message);
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Saves the list of call messages in the database.
     *
     * @param calls the list of call messages to be saved.
     */
    public boolean saveCalls(final List<SimpleCall> calls) {

        boolean result = false;
        long latest = 0;

        for (final SimpleCall call : calls) {

            // Calls without a positive date are neither saved nor counted toward the latest date.
            if (call.getDate() <= 0) {
                continue;
            }

            // Track the latest call date. Will be used later to update the last sync time relative to call data.
            if (call.getDate() > latest) {
                latest = call.getDate();
            }

            final SaveAction action = getCallSaveAction(call);

            if (SaveAction.UPDATE == action) {
                updateCall(call);
            } else if (SaveAction.INSERT == action) {
                insertCall(call);
            } else {
                // Nothing to do.
                continue;
            }

            // Only flag when db is updated.
            result = true;
        }

        // The sync time and listeners are only touched when at least one call was inserted or
        // updated. An empty list, or one with only unchanged calls, returns false.
        if (result) {
            // Update the last sync time to the latest call date.
            final long time = latest * 1000L;
            final Context context = VoxoxApp.getContext();
            SessionManager.INSTANCE.updateLastSyncTime(context, time);
            notifyMessageListenersForCalls();
        }

        return result;
    }

    /**
     * Queries extensions from database that contains the search filter.
     *
     * @param searchFilter filter search text (can be null).
     *
     * @return the list of matching extensions
     */
    public List<Extension> searchExtensions(final String searchFilter) {

        List<Extension> result = null;
        String selection = null;

        // A null filter lists all extensions. A non-null filter is escaped and matched anywhere in
        // first name, last name or extension.
        if (searchFilter != null) {
            final String escaped = DatabaseHelper.escapeSql(searchFilter);
            final String like = " LIKE '%' || '" + escaped + "' || '%'";
            selection = " ( "
                    + "( lower(first_name) " + like + ") "
                    + "OR ( lower(last_name) " + like + ") "
                    + "OR ( extension" + like + ") "
                    + ") ";
        }

        final Cursor cursor;
        final DatabaseHelper database = DatabaseHelper.getInstance();

        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("extensions", SqlConstants.extensionProjection, selection, null, null, null, "extension ASC", null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "extensions", SqlConstants.extensionProjection, selection, null, null, null, "extension ASC", null);
        }

        if (cursor != null) {
            final ExtensionCursor extensionCursor = new ExtensionCursor(cursor);
            result = readExtensions(extensionCursor);
            cursor.close();
        }

        // This never returns null. A failed query gives an empty list.
        if (result == null) {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * Retrieves the rate for the given number from the database.
     *
     * @param number   the number to get the rate for.
     * @param category the rate type.
     *
     * @return the stored rate, or null if none was found.
     */
    public Rate getRate(final String number, final Rate.RateType category) {
        // Null is returned for a number that normalizes to empty, or when no row exists.
        final String normalized = NumberUtils.normalize(number);
        Rate result = null;

        if (!TextUtils.isEmpty(normalized)) {
            final String selection = "number_normalized_no_exit_code = ?  AND rate_type = ? ";
            // rate_type is matched against the category ordinal. This only finds rows whose saved
            // rate type equals that ordinal.
            final String[] args = new String[]{normalized, String.valueOf(category.ordinal())};
            final DatabaseHelper database = DatabaseHelper.getInstance();
            final Cursor cursor;

            if (!((Object) database instanceof SQLiteDatabase)) {
                cursor = database.query("rates", SqlConstants.ratesProjection, selection, args, null, null, null, "1");
            } else {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "rates", SqlConstants.ratesProjection, selection, args, null, null, null, "1");
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    final int destinationNumberIndex = cursor.getColumnIndex("destination_number");
                    final int destinationIndex = cursor.getColumnIndex("destination");
                    final int countryIndex = cursor.getColumnIndex("country");
                    final int countryCodeIndex = cursor.getColumnIndex("country_code");
                    final int regionIndex = cursor.getColumnIndex("region");
                    final int priceIndex = cursor.getColumnIndex("price");
                    final int discountMinutesIndex = cursor.getColumnIndex("discount_minutes");
                    final int discountPercentIndex = cursor.getColumnIndex("discount_percent");
                    final int forbiddenIndex = cursor.getColumnIndex("forbidden");
                    final int timestampIndex = cursor.getColumnIndex("timestamp");

                    result = new Rate.Builder()
                            .setDestinationNumber(cursor.getString(destinationNumberIndex))
                            .setRateType(category.ordinal())
                            .setDestination(cursor.getString(destinationIndex))
                            .setCountry(cursor.getString(countryIndex))
                            .setCountryCode(cursor.getString(countryCodeIndex))
                            .setRegion(cursor.getString(regionIndex))
                            .setPrice(cursor.getString(priceIndex))
                            .setDiscountMinutes(cursor.getString(discountMinutesIndex))
                            .setDiscountPercent(cursor.getString(discountPercentIndex))
                            .setForbidden(cursor.getInt(forbiddenIndex) == 1 ? true : false)
                            .setTimestamp(cursor.getLong(timestampIndex))
                            .build();
                }
                cursor.close();
            }
        }

        return result;
    }

    /**
     * @return true if database actually populated with rates data, otherwise false
     */
    public boolean saveRates(List<Rate> rates) {
        return DatabaseHelper.getInstance().populateRates(rates);
    }

    /**
     * Checks if there are any deleted messages.
     *
     * @return true if any deleted messages were found in the database.
     */
    public boolean hasDeletedMessages() {
        boolean result = false;
        final String query = "SELECT count() "
                + " FROM message WHERE status = " + MessageStatus.DELETED.ordinal();
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final int count = database.count(query, null);

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Returns number of unread sms messages.
     *
     * @return the number of unread sms messages.
     */
    public int getUnreadMessageCount() {
        return DatabaseHelper.getInstance().count(SqlConstants.unreadCountQuery, null);
    }

    /**
     * Queries the newest messages exchanged with a number, oldest first.
     *
     * @param searchFilter the number.
     * @param limit        the maximum number of results.
     *
     * @return the matching messages
     */
    public Cursor getContactHistory(final String searchFilter, final int limit) {
        Cursor result = null;
        final String normalized = NumberUtils.normalize(searchFilter);
        String filter = searchFilter;

        // If the normalized form has 3 or more characters, it is searched instead of the raw text.
        // Otherwise the raw text is used, unless it is a single character or empty, which returns
        // null without a query.
        if (normalized.length() < 3) {
            if (searchFilter.length() <= 1) {
                return result;
            }
        } else {
            filter = normalized;
        }

        // The limit is bound as a string argument of the contact history query, in the order its
        // placeholders expect.
        final String[] selectionArgs = {filter, Integer.toString(limit)};
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;
        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(SqlConstants.contactHistoryQuery, selectionArgs);
        } else {
            cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) database, SqlConstants.contactHistoryQuery, selectionArgs);
        }
        // The caller owns the returned cursor and must close it.
        if (cursor != null) {
            result = new MessageSummaryCursor(cursor);
        }

        return result;
    }

    /**
     * Clears the stored call data and notifies the call listeners.
     */
    public void clearAll() {
        // Only call rows are cleared, then the voicemail and contact listeners are notified.
        DatabaseHelper.getInstance().clearCalls();
        notifyMessageListenersForCalls();
    }

    /**
     * Clears the stored rates.
     */
    public void clearRates() {
        // Only the rates table is cleared. The database stays open.
        DatabaseHelper.getInstance().clearRates();
    }

    /** Returns a list of FindMeNumbers stored in database, sorted by priority. */
    public List<FindMeNumber> getFindMeNumbers() {
        List<FindMeNumber> findMeNumbers = new ArrayList<>();
        DatabaseHelper database = DatabaseHelper.getInstance();
        Cursor cursor;

        // Rows are returned in ascending priority.
        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("find_me_number", SqlConstants.findMeNumberProjection, null, null, null, null, "priority", null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database,
                    "find_me_number",
                    SqlConstants.findMeNumberProjection,
                    null,
                    null, // selection args
                    null, // group by
                    null, // having
                    "priority",
                    null); // limit
        } try{
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    FindMeNumberCursor findMeNumberCursor = new FindMeNumberCursor(cursor);
                    findMeNumbers.add(ModelFactory.buildFindMeNumber(findMeNumberCursor));
                } while (cursor.moveToNext());
            }

        }
    }finally {
        if (cursor != null) {
            cursor.close();
        }
    }
        return findMeNumbers;
    }

    public int getFindMeNumberCount() {
        DatabaseHelper database = DatabaseHelper.getInstance();
        String query = "SELECT COUNT(_id) FROM find_me_number";
        return database.count(query, null);
    }

    /**
     * Checks if a extension exist in database.
     *
     * @param extension the value to verify.
     *
     * @return <code>true</code> if the extension value is within the extensions database, <code>false</code> otherwise.
     */
    public boolean isExtension(final String extension) {
        boolean result = false;
        final Extension itemFound = getExtension(extension);

        if (itemFound != null) {
            final String extensionValue = itemFound.getExtension();
            // The match is exact, so an extension that only resembles the stored value returns
            // false.
            result = extensionValue.equals(extension);
        }

        return result;
    }

    public Extension getExtension(final String number) {
        // A null number is bound as an empty string, because binding a null selection argument to
        // a SQLite query throws.
        String extension = number == null ? "" : number;
        final String[] whereArgs = {extension};
        Extension result = null;
        final DatabaseHelper database = DatabaseHelper.getInstance();

        final Cursor cursor;
        if (!((Object) database instanceof SQLiteDatabase)) {
            // When several rows share the extension, the first in ascending order is returned.
            cursor = database.query("extensions", SqlConstants.extensionProjection, "extension = ? ", whereArgs, null, null, "extension ASC", null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "extensions", SqlConstants.extensionProjection, "extension = ? ", whereArgs, null, null, "extension ASC", null);
        }

        if (null != cursor) {
            ExtensionCursor extensionCursor = new ExtensionCursor(cursor);
            List<Extension> list = readExtensions(extensionCursor);

            if (list.size() > 0) {
                result = list.get(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * @return all the extensions of the given cursor.
     */
    private List<Extension> readExtensions(final ExtensionCursor cursor) {
        // Only id, extension, names, mobile number, email and enabled flag are read back, even
        // though more columns are saved. The cursor is left past its last row and is closed by the
        // caller.
        final List<Extension> result = new ArrayList<>();

        if ((cursor != null) && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                final Extension extension = new Extension();
                extension.setId(cursor.getId());
                extension.setExtension(cursor.getExtension());
                extension.setFirstName(cursor.getFirstName());
                extension.setLastName(cursor.getLastName());
                extension.setMobileNumber(cursor.getMobileNumber());
                extension.setEmail(cursor.getEmail());
                extension.setEnabled(cursor.isEnabled());
                result.add(extension);
                cursor.moveToNext();
            }
        }

        return result;
    }

    /**
     * Returns the message count for the given contact number.
     *
     * @param number the contact number.
     *
     * @return the contact message count.
     */
    public int getContactMessageCount(final String number) {
        int result = 0;
        final String normalized = NumberUtils.normalize(number);

        // A number that normalizes to empty returns 0 without a query.
        if (!TextUtils.isEmpty(normalized)) {
            final String[] args = {normalized};
            result = DatabaseHelper.getInstance().count(SqlConstants.contactSmsCountQuery, args);
        }

        return result;
    }

    /**
     * Get the unBlocked Call Count
     *
     * @return the unBlockedCount.
     */
    public int getUnblockedCallCount() {
        // Rows without a uid are not counted.
        String query = "SELECT count() "
                + " FROM call WHERE blocked = 0 AND uid NOT NULL ";
        return DatabaseHelper.getInstance().count(query, null);
    }

    /**
     * Returns the number of new missed calls that are not blocked.
     *
     * @return the number of new missed calls.
     */
    public int getNewMissedCallCount() {
        // CALL_FILTER_ARGS binds in the order type, new, blocked. It counts missed calls that are
        // new and not blocked, and ignores rows without a uid.
        return DatabaseHelper.getInstance().count("SELECT count() "
                + " FROM call WHERE type = ? AND new = ? AND blocked = ? AND uid NOT NULL ", CALL_FILTER_ARGS);
    }

    /**
     * @return the unread voicemail count.
     */
    public int getUnreadVoicemailCount() {

        DatabaseHelper database = DatabaseHelper.getInstance();
        // The query text is fixed when the class loads and compares status and type with enum
        // ordinals. The stored codes are ordinals throughout this class, so reordering
        // MessageStatus or MessageType changes what existing rows mean.
        return database.count(UNREAD_VOICEMAIL_COUNT_QUERY, null);
    }

    /**
     * Called upon message saved.
     *
     * @param message           the message that was saved.
     * @param rowId the row id returned by the insert.
     */
    private void onMessageSaved(final Message message, final long rowId) {
        notifyMessagesUpdated();
    }

    /**
     * Resets the caches.
     */
    public void resetCaches() {
        // Both caches are cleared before listeners are notified, so any reload they trigger reads
        // fresh data.
        VoxoxApp.getContext().getContactCache().clear();
        VoxoxApp.getContext().getCallCache().clear();
        notifyAllListeners();
    }

    /**
     * Checks if an sms row already exists for the given timestamp.
     *
     * @param timestamp the timestamp.
     *
     * @return true if row already exists, false otherwise.
     */
    private boolean hasSmsAtTimestamp(final long timestamp) {
        // A zero or negative timestamp never matches a stored sms, so messages without a local
        // timestamp go to the insert path.
        if (timestamp <= 0) {
            return false;
        }

        boolean result = false;
        final String type = String.valueOf(MessageType.SMS.ordinal());
        final String query = "SELECT count() "
                + " FROM message WHERE timestamp = " + timestamp + " AND type = " + type;
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final int count = database.count(query, null);

        if (count > 0) {
            result = true;
        }

        return result;
    }

    /** Notifies that rates updated complete. */
    public void notifyRatesUpdated() {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_RATES_UPDATE_COMPLETE");
        final VoxoxApp context = VoxoxApp.getContext();
        // Local broadcasts reach only receivers in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Notifies all fragments about the extension updates.
     */
    private void notifyExtensionsUpdated() {
        final Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.EXTENSIONS_UPDATE_COMPLETE");
        final VoxoxApp context = VoxoxApp.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Gets sms conversations.
     *
     * @param searchText the search text (optional). Null if none.
     *
     * @return List of messages.
     */
    public List<Message> getSmsConversations(final String searchText) {
        // Only sms rows that have a contact number and are active and not drafts are listed.
        final String baseWhere = " WHERE ( m.contact_did IS NOT NULL ) "
                + " AND m." + SqlConstants.activeFilter
                + " AND m." + SqlConstants.notDraftFilter
                + " AND m.type = " + MessageType.SMS.ordinal() + " ";
        final String where;
        if (!TextUtils.isEmpty(searchText)) {
            // Quotes are doubled so the search text stays inside the SQL string literal.
            where = baseWhere + "AND m.body LIKE '%" + searchText.replace("'", "''") + "%'";
        } else {
            where = baseWhere;
        }
        final String query = "SELECT m._id, m.server_timestamp, m.body, m.translated, m.direction, m.type,"
                + " m.from_did, m.to_did, m.contact_did, m.status "
                + " FROM message m "
                + where
                + " GROUP BY m.contact_did "
                + " ORDER BY MAX(m.server_timestamp) DESC ";

        return queryMessagesRaw(query);
    }

    /**
     * Returns the new conversations of the given message type.
     *
     * @param messageType the message type.
     *
     * @return the last message of each conversation.
     */
    public List<Message> getConversations(final MessageType messageType) {
        final String where = " WHERE ( m.contact_did IS NOT NULL ) "
                + " AND m." + SqlConstants.newStatusFilter
                + " AND m.type == " + messageType.ordinal();
        final String query = "SELECT m._id, m.server_timestamp, m.body, m.translated, m.direction, m.type,"
                + " m.from_did, m.to_did, m.contact_did, m.status "
                + " FROM message m "
                + where
                + " GROUP BY m.contact_did "
                + " ORDER BY MAX(m.server_timestamp) DESC ";

        return queryMessagesRaw(query);
    }

    /**
     * Gets the ids of all messages having the given status.
     *
     * @param status the message status to get the messages for.
     *
     * @return the pending sync items of the messages that have a message id.
     */
    public Collection<PendingSyncProcessor.PendingSyncItem> getPendingMessageIds(final MessageStatus status) {
        final Collection<PendingSyncProcessor.PendingSyncItem> result = new ArrayList<>();
        final String[] columns = new String[]{"message_id", "type"};
        final String selection = "status = " + status.ordinal();
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;
        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("message", columns, selection, null, null, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message", columns, selection, null, null, null, null, null);
        }

        if (cursor != null) {
            final int msgIdIdx = cursor.getColumnIndex("message_id");
            final int typeIndex = cursor.getColumnIndex("type");
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // does not run.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                final String messageId = cursor.getString(msgIdIdx);
                final MessageType type = Message.typeFromCode(cursor.getInt(typeIndex));

                // Rows without a server message id are skipped, so only rows known to the server
                // are returned for sync.
                if (!TextUtils.isEmpty(messageId)) {
                    result.add(new PendingSyncProcessor.PendingSyncItem(messageId, type, PendingSyncProcessor.PendingSyncItem.Source.NA));
                }

                cursor.moveToNext();
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Returns the MessageStatus.
     *
     * @param messageId the id of the message to search for.
     * @param type      the message type.
     *
     * @return the MessageStatus.
     */
    public MessageStatus getMessageStatus(final String messageId, final MessageType type) {
        final String[] columns = new String[]{"status"};
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;
        final String selection = "message_id = ? AND type = ? ";
        final String[] args = {messageId, String.valueOf(type.ordinal())};

        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("message",
                    columns,
                    selection,
                    args,
                    null, null, null, "1");
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message",
                    columns,
                    selection,
                    args,
                    null, null, null, "1");
        }

        // UNKNOWN is returned when no row matches.
        MessageStatus result = MessageStatus.UNKNOWN;

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    final int idx = cursor.getColumnIndex("status");
                    final int val = cursor.getInt(idx);
                    result = Message.statusFromCode(val);
                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        return result;
    }

    /**
     * Deletes message with the given id.
     *
     * @param messageId the message id.
     * @param type      the message type.
     *
     * @return number of rows affected.
     */
    public int deleteMessage(final String messageId, final MessageType type) {
        // No notification is sent here. deleteMessages sends one for a whole batch.
        int result;
        final String whereClause = "message_id = ? AND type = ? ";
        final String[] whereArgs = new String[]{messageId, Integer.toString(type.ordinal())};
        final DatabaseHelper database = DatabaseHelper.getInstance();
        if (!((Object) database instanceof SQLiteDatabase)) {
            result = database.delete("message", whereClause, whereArgs);
        } else {
            result = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) database, "message", whereClause, whereArgs);
        }
        return result;
    }

    /**
     * Deletes the messages of the given items that are flagged as deleted and notifies when any row was removed.
     *
     * @param pendingSyncItems the items to check.
     */
    public void deleteMessages(final Collection<PendingSyncProcessor.PendingSyncItem> pendingSyncItems) {
        int deleted = 0;

        for (final PendingSyncProcessor.PendingSyncItem item : pendingSyncItems) {
            if (item.isDeleted()) {
                deleted += deleteMessage(item.getMessageId(), item.getType());
            }
        }

        // A single broadcast is sent after the whole batch, and only if at least one row was
        // removed. Items not flagged as deleted are ignored.
        if (deleted > 0) {
            notifyMessagesUpdated();
        }
    }

    /**
     * Delete all the messages by Timestamp
     *
     * @param timestamp the local timestamp of the messages.
     *
     * @return number of deleted messages.
     */
    public int deleteMessagesByTimestamp(final String timestamp) {
        int result;
        // This matches every message type with this local timestamp. It sends no notification.
        final String whereClause = "timestamp = " + timestamp;
        final DatabaseHelper database = DatabaseHelper.getInstance();
        if (!((Object) database instanceof SQLiteDatabase)) {
            result = database.delete("message", whereClause, null);
        } else {
            result = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) database, "message", whereClause, null);
        }
        return result;
    }

    public void updateMessageStatus(long timestamp, long serverTimestamp, MessageStatus status, String messageId) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        values.put("server_timestamp", serverTimestamp);
        values.put("message_id", messageId);

        final DatabaseHelper database = DatabaseHelper.getInstance();
        // The row is matched by local timestamp, which is how an outgoing sms is found before it
        // has a server id.
        final String selection = "timestamp = " + timestamp;

        if (!((Object) database instanceof SQLiteDatabase)) {
            database.update("message", values, selection, null);
        } else {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values, selection, null);
        }
        // Listeners are notified even when no row matched the timestamp.
        notifyMessagesUpdated();
    }

    public void updateMessageStatusWithError(long timestamp, MessageStatus status, int errorCode) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());

        final DatabaseHelper database = DatabaseHelper.getInstance();
        final String selection = "timestamp = " + timestamp;

        if (!((Object) database instanceof SQLiteDatabase)) {
            database.update("message", values, selection, null);
        } else {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values, selection, null);
        }
        // This broadcast carries the server error code too, but unlike notifyMessageStatusChanged
        // it does not notify the registered listeners.
        notifyMessageStatusChangedWithError(status, errorCode);
    }

    private void notifyMessageStatusChangedWithError(final MessageStatus status, final int serverErrorCode) {
        final int statusCode = status.ordinal();
        final Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", statusCode);
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_SERVER_ERROR_CODE", serverErrorCode);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        final VoxoxApp context = VoxoxApp.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void updateMessageStatusAndNotify(long timestamp, MessageStatus status) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());

        final DatabaseHelper database = DatabaseHelper.getInstance();
        final String selection = "timestamp = " + timestamp;

        if (!((Object) database instanceof SQLiteDatabase)) {
            database.update("message", values, selection, null);
        } else {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values, selection, null);
        }
        notifyMessageStatusChanged(status);
    }

    /**
     * Updates the status of all messages whose timestamps are in the given cursor.
     *
     * @param cursor the cursor with a timestamp column.
     * @param status the new status.
     *
     * @return the number of rows affected.
     */
    public int updateMessagesStatusByTimestamp(final Cursor cursor, final MessageStatus status) {
        int result;

        // An empty or null cursor writes nothing, sends no broadcast and returns 0. The cursor is
        // left past its last row and stays open for the caller to close.
        if ((cursor != null) && cursor.moveToFirst()) {
            final int timestampIndex = cursor.getColumnIndex("timestamp");
            // This is only a capacity hint of 14 characters per timestamp plus 50 for the rest of
            // the clause. For 3 rows it reserves 3 * 14 + 50 = 92 characters.
            final StringBuilder builder = new StringBuilder(cursor.getCount() * 14 + 50);
            builder.append("timestamp IN (");

            do {
                builder.append(cursor.getString(timestampIndex));

                // A comma goes before every value except the last, so 3 rows give "timestamp IN
                // (a,b,c)".
                if (!cursor.isLast()) {
                    builder.append(",");
                }
            } while (cursor.moveToNext());

            builder.append(")");
            final ContentValues values = new ContentValues();
            values.put("status", status.ordinal());
            final DatabaseHelper database = DatabaseHelper.getInstance();
            final String selection = builder.toString();

            if (!((Object) database instanceof SQLiteDatabase)) {
                result = database.update("message", values, selection, null);
            } else {
                result = SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values, selection, null);
            }

            notifyMessagesUpdated();
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Updates the status of all the provided messages.
     *
     * @param pendingSyncItems the messages to update.
     * @param status           the new status.
     */
    public void updateMessagesStatus(final Collection<PendingSyncProcessor.PendingSyncItem> pendingSyncItems, final MessageStatus status) {
        for (final PendingSyncProcessor.PendingSyncItem item : pendingSyncItems) {
            // The per-item broadcast is suppressed. Callers that need listeners updated must
            // notify them themselves.
            updateMessageStatusForType(item.getMessageId(), item.getType(), status, false /* notification flag */);
        }
    }

    /**
     * Updates the status of the given message.
     *
     * @param messageId the id of the message.
     * @param status    the new status.
     * @param type      the message type.
     *
     * @return true if success and false on failure.
     */
    public boolean updateMessageStatusForType(final String messageId, final MessageType type, final MessageStatus status, final boolean notification) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        final String selection = "message_id = ? AND type = ? ";
        final String[] args = {messageId, String.valueOf(type.ordinal())};
        final DatabaseHelper database = DatabaseHelper.getInstance();
        int rowsAffected = 0;

        if (!((Object) database instanceof SQLiteDatabase)) {
            rowsAffected = database.update("message", values, selection, args);
        } else {
            rowsAffected = SQLiteInstrumentation.update((SQLiteDatabase) (Object) database, "message", values, selection, args);
        }
        // Call listeners are refreshed for a recorded call marked as read locally only when a row
        // actually changed.
        if (rowsAffected > 0) {
            // mark the relative call in CallLog Screen
            if ((MessageType.RECORDCALLS == type)
                    && (MessageStatus.READ_LOCALLY == status)) {
                notifyMessageListenersForCalls();
            }
        }

        // The status broadcast is sent whenever the flag is set, even if no row matched.
        if (notification) {
            notifyMessageStatusChanged(status);

            // mark the relative voicemail in voicemail Screen
            if (MessageType.VOICEMAIL == type) {
                notifyMessageListenersForCalls();
            }
        }
        return rowsAffected > 0;
    }

    /**
     * Returns call log cursor.
     *
     * @param whereClause the selection to filter calls by.
     * @param limit       maximum number of calls to get.
     *
     * @return cursor with call list.
     */
    public CallLogCursor getCallLogCursor(final String whereClause, final int limit) {
        CallLogCursor result = null;
        String limitValue = null;

        // A limit of 0 or less means no limit. A null whereClause returns all calls, newest first.
        // The caller must close the cursor.
        if (limit > 0) {
            limitValue = Integer.toString(limit);
        }
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;
        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("call",
                    SqlConstants.callsProjection,
                    whereClause,
                    null, null, null, "date DESC ", limitValue);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "call",
                    SqlConstants.callsProjection,
                    whereClause,
                    null, null, null, "date DESC ", limitValue);
        }
        if (cursor != null) {
            result = new CallLogCursor(cursor);
        }

        return result;
    }

    /**
     * Returns a cursor over the phone numbers of all visible contacts, or null without the contacts permission.
     *
     * @return the phone numbers cursor.
     */
    public Cursor getVisibleContactNumbers() {
        // Without the contacts permission this returns null instead of throwing. Rows are sorted
        // by contact_id so numbers of one contact are adjacent. The caller must close the cursor.
        return EasyPermissions.hasPermissions(VoxoxApp.getContext(), "android.permission.READ_CONTACTS")
                ? VoxoxApp.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_COLUMNS,
                        "in_visible_group=1 AND has_phone_number=1", null, "contact_id")
                : null;
    }

    /**
     * Runs the given raw query and builds its messages.
     *
     * @return the messages of the query.
     */
    public List<Message> queryMessagesRaw(final String query) {
        final List<Message> result = new ArrayList<>();
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;
        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.rawQuery(query, null);
        } else {
            cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) database, query, null);
        }
        try{
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        final MessageCursor messageCursor = new MessageCursor(cursor);
                        final Message message = ModelFactory.buildMessage(messageCursor);

                        if (message != null) {
                            result.add(message);
                        } else {
                            AppEvents.getInstance().reportError(TAG, "getMessagesQuery() : buildMessage() returns null", "message id = " + messageCursor.getMessageId() + " type = " + messageCursor.getMessageType());
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Queries all not deleted messages of the given type.
     *
     * @param type the message type.
     *
     * @return the messages cursor.
     */
    public Cursor queryMessages(final MessageType type) {
        return queryMessages(type, 0);
    }

    /**
     * Queries not deleted messages of the given type, newest first.
     *
     * @param type  the message type; ALL means voicemail and recorded calls.
     * @param limit the maximum number of messages, or 0 for no limit.
     *
     * @return the messages cursor.
     */
    public Cursor queryMessages(final MessageType type, final int limit) {
        String limitValue = null;

        if (limit > 0) {
            limitValue = String.valueOf(limit);
        }

        // ALL means voicemail plus recorded calls, not every type. Deleted messages are always
        // excluded. A limit of 0 or less means no limit.
        final String selection = (type == MessageType.ALL
                ? "( type=" + MessageType.RECORDCALLS.ordinal() + " OR type=" + MessageType.VOICEMAIL.ordinal() + ") "
                : "type=" + type.ordinal()) + " AND status <> " + MessageStatus.DELETED.ordinal();
        final DatabaseHelper database = DatabaseHelper.getInstance();
        final Cursor cursor;

        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("message", SqlConstants.messageProjection, selection, null, null, null, "server_timestamp DESC", limitValue);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "message", SqlConstants.messageProjection, selection, null, null, null, "server_timestamp DESC", limitValue);
        }

        // The caller owns the returned cursor and must close it.
        if (cursor != null) {
            return new MessageCursor(cursor);
        }

        return null;
    }

    /**
     * Turns the message into content values.
     *
     * @param values  where to place the properties.
     * @param message the message to convert.
     */
    private void fillMessageValues(final ContentValues values, final Message message) {
        // thread_id is always written as 1. contact_did is normalized so lookups by normalized
        // number match, while the from and to numbers are stored formatted. Status, duration and
        // file fields are not set here.
        values.put("thread_id", 1);
        values.put("direction", message.getDirection().ordinal());
        values.put("type", message.getType().ordinal());
        values.put("from_did", NumberUtils.formatDid(message.getFromDid()));
        values.put("to_did", NumberUtils.formatDid(message.getToDid()));
        values.put("contact_did", NumberUtils.normalize(message.getContactDid()));
        values.put("body", message.getBody());
        values.put("timestamp", message.getTimestamp());
        values.put("message_id", message.getMessageId());
        values.put("server_timestamp", message.getServerTimestamp());
    }

    /**
     * @return the action needed to store the given call.
     */
    private SaveAction getCallSaveAction(final SimpleCall call) {
        SaveAction result = SaveAction.INSERT;
        final String selection = "uid = ? ";
        final String[] args = {call.getUid()};
        Cursor cursor;
        final DatabaseHelper database = DatabaseHelper.getInstance();
        if (!((Object) database instanceof SQLiteDatabase)) {
            cursor = database.query("call", SqlConstants.callsProjection, selection, args, null, null, null, null);
        } else {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) database, "call", SqlConstants.callsProjection, selection, args, null, null, null, null);
        }

        if (cursor != null) {
            // No row with this uid, or a null cursor, leaves the default INSERT.
            if (cursor.getCount() > 0) {
                CallLogCursor callLogCursor = new CallLogCursor(cursor);
                if (callLogCursor.moveToFirst()) {

                    // in ms
                    final long date = call.getDate() * 1000L;
                    // This applies the same inversion as buildCallValues so it can be compared
                    // with the stored "new" column. Only the date in ms and the new flag are
                    // compared. A call that differs only in duration, type, blocked state or names
                    // gets NONE and is not rewritten.
                    final boolean isNew = !call.isNew();

                    if ((date == callLogCursor.getDate()) && (isNew == callLogCursor.isNew())) {

                        // Everything is the same. Nothing to do here.
                        result = SaveAction.NONE;
                    } else {
                        result = SaveAction.UPDATE;
                    }
                }
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Saves the call to the database.
     *
     * @param call the call.
     */
    private long insertCall(final SimpleCall call) {
        final ContentValues values = buildCallValues(call, VoxoxApp.getContext());
        final long result = DatabaseHelper.getInstance().insert("call", values);
        // This runs after every single insert, so the table never holds more than 500 rows for
        // longer than one insert.
        trimCallHistory();
        return result;
    }

    /**
     * Removes the calls beyond the 500 most recent ones.
     *
     * @return number of deleted history items
     */
    private int trimCallHistory() {
        // In SQLite "LIMIT -1 OFFSET 500" selects every row after the first 500, so only the 500
        // calls with the latest date are kept. With 503 rows the 3 oldest are deleted; with 500 or
        // fewer nothing is deleted.
        final String whereClause = "_id IN " + " ( "
                + "SELECT _id "
                + "  FROM call "
                + "  ORDER BY date desc "
                + "   LIMIT -1 OFFSET 500 "
                + " ) ";

        int result = 0;
        final DatabaseHelper database = DatabaseHelper.getInstance();
        if (!((Object) database instanceof SQLiteDatabase)) {
            result = database.delete("call", whereClause, null);
        } else {
            result = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) database, "call", whereClause, null);
        }
        return result;

    }

    /** Broadcasts the message status change. */
    private void notifyMessageStatusChanged(final MessageStatus status) {
        final int statusCode = status.ordinal();
        final Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", statusCode);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        final VoxoxApp context = VoxoxApp.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Every status change also reaches the contact list, contact and voicemail listeners, not
        // only broadcast receivers.
        notifyMessageListenersForDataset();

    }

    /** Notifies all fragments about messages dataset updates. */
    private void notifyMessagesUpdated() {
        final Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        final VoxoxApp context = VoxoxApp.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyMessageListenersForDataset();
    }

    /**
     * Notifies all fragments about messages dataset updates, including the number of messages.
     *
     * @param count the number of messages.
     */
    public void notifyMessageCount(final int count) {
        final Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.NUMBER_OF_MESSAGES", count);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        final VoxoxApp context = VoxoxApp.getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        notifyMessageListenersForDataset();
    }

    /** Notifies the contact listeners that the dataset has been changed. */
    public void notifyContactListeners() {
        // Only ContactsListener instances are notified. Other registered listeners are skipped.
        for (final DatasetListener listener : listeners) {
            final boolean isContactListener = (listener instanceof ContactsListener);

            if (isContactListener) {
                listener.onDatasetChanged();
            }
        }
    }

    /**
     * Notifies the contact list, contact and voicemail listeners that the dataset has been changed.
     */
    private void notifyMessageListenersForDataset() {
        for (final DatasetListener listener : listeners) {
            final boolean isContactListStore = (listener instanceof ContactListStore);
            final boolean isContactsListener = (listener instanceof ContactsListener);
            final boolean isVoiceMailListener = (listener instanceof VoicemailRepository);

            // The else-if means a listener that is several of these types is still notified only
            // once.
            if (isContactListStore || isContactsListener) {
                listener.onDatasetChanged();
            } else if (isVoiceMailListener) {
                listener.onDatasetChanged();
            }
        }
    }

    /**
     * Notifies the voicemail and contact listeners that the dataset has been changed.
     */
    private void notifyMessageListenersForCalls() {
        for (final DatasetListener listener : listeners) {
            final boolean isVoiceMailListener = (listener instanceof VoicemailRepository);
            final boolean isContactsListener = (listener instanceof ContactsListener);

            // Only voicemail repositories and ContactsListener instances hear about call changes.
            // Other listeners are skipped.
            if (isVoiceMailListener) {
                listener.onDatasetChanged();
            } else if (isContactsListener) {
                listener.onDatasetChanged();
            }
        }
    }

    /**
     * Adds database listener.
     *
     * @param listener the events listener.
     */
    public void addListener(final DatasetListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice per event.
        listeners.add(listener);
    }

    /**
     * Removes a database listener.
     *
     * @param listener the events listener.
     */
    public void removeListener(final DatasetListener listener) {
        // Only the first occurrence is removed, so a listener added twice must be removed twice.
        listeners.remove(listener);
    }

    /** Delete database and it's associated files. */
    public void deleteDatabase(final Context context) {
        final DatabaseHelper helperInstance = DatabaseHelper.getInstance();

        if (helperInstance == null) {
            context.deleteDatabase("voxox_db");
        } else {
            // The helper is closed before the file is deleted so no open connection keeps using
            // it.
            helperInstance.close();
            context.deleteDatabase("voxox_db");
        }
    }

    /** Passes the sync flag to the database helper. */
    public void setSyncEnabled(final boolean flag) {
        DatabaseHelper.setClosed(!flag);
    }

    /** Interface definition for a callback to be invoked when the database content change. */
    public interface DatasetListener {

        /** Called when the database dataset changed. */
        void onDatasetChanged();
    }

    /**
     * Helper enum used to hold the save action.
     */
    enum SaveAction {
        /**
         * INSERT is the default when no stored call has the uid. NONE means the stored row already
         * matches.
         */
        INSERT,
        UPDATE,
        NONE;
    }
}
