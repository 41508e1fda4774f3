/*
 * Builds the calls screen's list in memory on every call. loadCalls picks the sources from the
 * kind: readCalls drains the call-log cursor and readMessages drains the message cursor, each
 * closing its cursor. The merged rows are then kept or dropped by matches, ordered by NEWEST_FIRST
 * and cut to the limit. getCallCount counts the same two sources without building records. Nothing
 * is cached, so each call queries the database again.
 */
package com.belrorix.voxox.internal;

import android.database.Cursor;
import android.text.TextUtils;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.CallLogCursor;
import com.belrorix.voxox.internal.database.cursor.MessageCursor;
import com.belrorix.voxox.internal.datatypes.CallLogRecord;
import com.belrorix.voxox.internal.datatypes.CallMessage;
import com.belrorix.voxox.internal.datatypes.CallRecord;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.datatypes.VoicemailOrRecordedCall;
import com.belrorix.voxox.ui.voicemail.CallFilter;

import core.common.app.util.ModelFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the calls screen: the calls of the call log and the voicemails and recorded calls
 * (messages not deleted), as CallRecords, newest first. The call table holds at most 500 calls
 * (DatabaseManager trims it), so filtering by kind and query is done here, on every row, before
 * the limit is applied.
 */
public enum CallHistory {
    INSTANCE;

    /**
     * Compares second against first, so larger timestamps sort first. Long.compare avoids the
     * overflow a subtraction of two longs could hit.
     */
    private static final Comparator<CallRecord> NEWEST_FIRST =
            (first, second) -> Long.compare(second.getTimestamp(), first.getTimestamp());

    /**
     * @param kind  which rows: all, missed calls, voicemails or recorded calls (null means all).
     * @param query kept when the title, name or number contains it, ignoring case; a query of
     *              digits also matches the digits of the number whatever its separators. Null or
     *              empty keeps every row.
     * @param limit the most rows returned; 0 or less for no limit.
     *
     * @return the matching rows, newest first.
     */
    public List<CallRecord> loadCalls(CallFilter.Kind kind, String query, int limit) {
        final CallFilter.Kind filterKind = kind == null ? CallFilter.Kind.ALL : kind;
        final List<CallRecord> records = new ArrayList<>();

        // MISSED reads only call-log rows and keeps those for which isMissed is true. ALL keeps
        // every call-log row. VOICEMAIL and RECORDED skip the call log entirely.
        if (filterKind == CallFilter.Kind.ALL || filterKind == CallFilter.Kind.MISSED) {
            for (CallRecord record : readCalls()) {
                if (filterKind == CallFilter.Kind.ALL || record.isMissed()) {
                    records.add(record);
                }
            }
        }
        // Every kind except MISSED adds messages, so the missed filter never shows voicemails or
        // recorded calls.
        if (filterKind != CallFilter.Kind.MISSED) {
            final Message.MessageType type;
            if (filterKind == CallFilter.Kind.VOICEMAIL) {
                type = Message.MessageType.VOICEMAIL;
            } else if (filterKind == CallFilter.Kind.RECORDED) {
                type = Message.MessageType.RECORDCALLS;
            } else {
                // ALL stands for voicemails and recorded calls together.
                type = Message.MessageType.ALL;
            }
            records.addAll(readMessages(type));
        }

        final List<CallRecord> result = new ArrayList<>();
        // The needle is lower-cased with the default locale, the same way contains lowers each
        // row's values. A query of only spaces trims to "", and the isEmpty check below then keeps
        // every row.
        final String needle = TextUtils.isEmpty(query) ? null : query.trim().toLowerCase(Locale.getDefault());
        // The query's digits are the same for every row: worked out once, "" when the query is
        // not made of digits and separators only.
        final String needleDigits = TextUtils.isEmpty(needle) ? "" : digitsOfNumberQuery(needle);
        for (CallRecord record : records) {
            if (TextUtils.isEmpty(needle) || matches(record, needle, needleDigits)) {
                result.add(record);
            }
        }
        // Sorting after the merge interleaves calls and messages by time. Collections.sort is
        // stable, so on equal timestamps calls stay ahead of messages, as they were added first.
        Collections.sort(result, NEWEST_FIRST);

        // The copy detaches the returned list from result, so callers get an independent list
        // rather than a view into the full one.
        if (limit > 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, limit));
        }
        return result;
    }

    /**
     * @return every row the calls screen can show (calls, voicemails and recorded calls), whatever
     * the filter.
     */
    public int getCallCount() {
        // Uses the same queries as loading (no call filter, message type ALL). The count can
        // exceed what loadCalls returns, because readMessages drops rows that are not
        // CallMessages.
        return count(DatabaseManager.INSTANCE.getCallLogCursor(null, 0))
                + count(DatabaseManager.INSTANCE.queryMessages(Message.MessageType.ALL));
    }

    /**
     * A null cursor yields an empty list. The finally closes the cursor even when building a row
     * throws.
     */
    private List<CallRecord> readCalls() {
        final List<CallRecord> calls = new ArrayList<>();
        final CallLogCursor cursor = DatabaseManager.INSTANCE.getCallLogCursor(null, 0);
        if (cursor == null) {
            return calls;
        }
        try {
            while (cursor.moveToNext()) {
                calls.add(new CallLogRecord(SimpleCall.fromCursor(cursor)));
            }
        } finally {
            cursor.close();
        }
        return calls;
    }

    /**
     * Reads the messages of the given type. A null cursor gives an empty list, and the cursor is
     * closed in every case.
     */
    private List<CallRecord> readMessages(Message.MessageType type) {
        final List<CallRecord> messages = new ArrayList<>();
        final Cursor cursor = DatabaseManager.INSTANCE.queryMessages(type);
        if (cursor == null) {
            return messages;
        }
        try {
            // queryMessages always wraps its rows in a MessageCursor.
            final MessageCursor messageCursor = (MessageCursor) cursor;
            while (messageCursor.moveToNext()) {
                final Message message = ModelFactory.buildMessage(messageCursor);
                // Voicemails and recorded calls are built as CallMessages; anything else is no row.
                if (message instanceof CallMessage) {
                    messages.add(new VoicemailOrRecordedCall((CallMessage) message));
                }
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * @param needleDigits the digits of a query made of digits and separators, else "".
     */
    private static boolean matches(CallRecord record, String needle, String needleDigits) {
        if (contains(record.getTitle(), needle) || contains(record.getName(), needle)
                || contains(record.getNumber(), needle)) {
            return true;
        }
        // The digit match catches numbers stored with other separators. For example, the query
        // "555-1234" has digits "5551234", which is found in the digits "15551234567" of "+1 (555)
        // 123-4567" even though the text match failed.
        return !needleDigits.isEmpty() && digitsOf(record.getNumber()).contains(needleDigits);
    }

    /**
     * @return the digits of the query when it is made of digits and separators only, else "".
     */
    private static String digitsOfNumberQuery(String needle) {
        final String queryDigits = digitsOf(needle);
        // Compares the digit count with the length after removing whitespace, parentheses, '+',
        // '.' and '-'. "(555) 12" gives 5 and 5, so it returns "55512". "55a" gives 2 and 3, so it
        // returns "".
        return queryDigits.length() == needle.replaceAll("[\\s()+.\\-]", "").length() ? queryDigits : "";
    }

    private static boolean contains(String value, String needle) {
        // A null value never matches.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(needle);
    }

    /**
     * Only ASCII 0 to 9 are kept; every other character, including digits of other scripts, is
     * dropped.
     */
    private static String digitsOf(String value) {
        if (value == null) {
            return "";
        }
        final StringBuilder digits = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /**
     * A null cursor counts as 0. The finally closes the cursor after reading its count.
     */
    private static int count(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
