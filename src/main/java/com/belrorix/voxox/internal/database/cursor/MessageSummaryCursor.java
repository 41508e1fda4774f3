/*
 * Reads the summary fields of a message row: addresses, body, timestamps, id, and direction and
 * status decoded through Message. Indexes are looked up once at construction, and any column
 * missing from the query makes its getter return "" or 0. Unlike MessageCursor, it reads no type
 * column, so it offers no type checks or display address.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.Message.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message.MessageStatus;

public class MessageSummaryCursor extends CursorWrapper {

    private final int directionIndex = getColumnIndex("direction");
    private final int statusIndex = getColumnIndex("status");
    private final int fromDidIndex = getColumnIndex("from_did");
    private final int toDidIndex = getColumnIndex("to_did");
    private final int bodyIndex = getColumnIndex("body");
    private final int timestampIndex = getColumnIndex("timestamp");
    private final int serverTimestampIndex = getColumnIndex("server_timestamp");
    private final int messageIdIndex = getColumnIndex("message_id");

    /**
     * Java runs the field initializers after this super call, so their getColumnIndex lookups see
     * the wrapped cursor.
     */
    public MessageSummaryCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Missing direction or status columns decode as code 0 through Message.
     */
    private int getDirectionCode() {
        return directionIndex > -1 ? getInt(directionIndex) : 0;
    }

    private int getStatusCode() {
        return statusIndex > -1 ? getInt(statusIndex) : 0;
    }

    public String getFromDid() {
        return fromDidIndex > -1 ? getString(fromDidIndex) : "";
    }

    public String getMessageId() {
        return messageIdIndex > -1 ? getString(messageIdIndex) : "";
    }

    /**
     * @return The body
     */
    public String getContent() {
        return getBody();
    }

    public String getBody() {
        return bodyIndex > -1 ? getString(bodyIndex) : "";
    }

    public MessageDirection getDirection() {
        return Message.directionFromCode(getDirectionCode());
    }

    /**
     * The int fallback 0 widens to a long 0, the same value getTimestamp returns when timestamp is
     * absent.
     */
    public long getServerTimestamp() {
        return serverTimestampIndex > -1 ? getLong(serverTimestampIndex) : 0;
    }

    public MessageStatus getStatus() {
        return Message.statusFromCode(getStatusCode());
    }

    public long getTimestamp() {
        return timestampIndex > -1 ? getLong(timestampIndex) : 0;
    }

    public String getToDid() {
        return toDidIndex > -1 ? getString(toDidIndex) : "";
    }

}
