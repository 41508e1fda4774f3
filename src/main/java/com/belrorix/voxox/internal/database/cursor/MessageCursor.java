/*
 * Reads message rows by column name at the current position, resolving each index once at
 * construction and falling back to "", 0 or 0L when a column is absent. The is* type checks and
 * getDisplayAddress all build on getMessageType and isIncoming, so they depend on the decoded
 * codes rather than on raw columns.
 */
package com.belrorix.voxox.internal.database.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.text.TextUtils;

import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.Message.MessageDirection;
import com.belrorix.voxox.internal.datatypes.Message.MessageStatus;
import com.belrorix.voxox.internal.datatypes.Message.MessageType;

/**
 * Wraps message rows. type, direction and status are stored as integer codes and decoded by
 * Message. When a code column is absent, code 0 is decoded instead.
 */
public final class MessageCursor extends CursorWrapper {

    private final int idIndex = getColumnIndex("_id");
    private final int typeIndex = getColumnIndex("type");
    private final int bodyIndex = getColumnIndex("body");
    private final int directionIndex = getColumnIndex("direction");
    private final int statusIndex = getColumnIndex("status");
    private final int messageIdIndex = getColumnIndex("message_id");
    private final int timestampIndex = getColumnIndex("timestamp");
    private final int serverTimestampIndex = getColumnIndex("server_timestamp");
    private final int fromDidIndex = getColumnIndex("from_did");
    private final int toDidIndex = getColumnIndex("to_did");
    private final int fileLocalIndex = getColumnIndex("file_local");
    private final int durationIndex = getColumnIndex("duration");

    /**
     * These four columns are added by the extension-dialing upgrade step. Against an older schema
     * or a narrower projection, their indexes are -1 and the getters return defaults.
     */
    private final int isExtensionIndex = getColumnIndex("is_extension");
    private final int dialedNameIndex = getColumnIndex("dialed_name");
    private final int dialedNumberIndex = getColumnIndex("dialed_number");
    private final int fromNameIndex = getColumnIndex("from_name");

    public MessageCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * A missing direction column yields code 0, so isIncoming and getDirection report whatever
     * Message maps 0 to.
     */
    private int getDirectionCode() {
        return directionIndex > -1 ? getInt(directionIndex) : 0;
    }

    private int getStatusCode() {
        return statusIndex > -1 ? getInt(statusIndex) : 0;
    }

    private int getTypeCode() {
        return typeIndex > -1 ? getInt(typeIndex) : 0;
    }

    public boolean isIncoming() {
        return Message.isIncomingCode(getDirectionCode());
    }

    public boolean isRecordCall() {
        return getMessageType() == MessageType.RECORDCALLS;
    }

    public boolean isSms() {
        return getMessageType() == MessageType.SMS;
    }

    public boolean isVoicemailOrRecordCall() {
        // Decodes the type code once per comparison; both reads see the same row, so the result
        // matches a single decode.
        return (MessageType.VOICEMAIL == getMessageType()) || (MessageType.RECORDCALLS == getMessageType());
    }

    public boolean isVoicemail() {
        return getMessageType() == MessageType.VOICEMAIL;
    }

    public String getDialedNumber() {
        return dialedNumberIndex > -1 ? getString(dialedNumberIndex) : "";
    }

    public MessageDirection getDirection() {
        return Message.directionFromCode(getDirectionCode());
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

    public String getDialedName() {
        return dialedNameIndex > -1 ? getString(dialedNameIndex) : "";
    }

    public int getDuration() {
        return durationIndex > -1 ? getInt(durationIndex) : 0;
    }

    public String getFileLocal() {
        return fileLocalIndex > -1 ? getString(fileLocalIndex) : "";
    }

    public String getFromDid() {
        return fromDidIndex > -1 ? getString(fromDidIndex) : "";
    }

    public String getFromName() {
        return fromNameIndex > -1 ? getString(fromNameIndex) : "";
    }

    public String getMessageId() {
        return messageIdIndex > -1 ? getString(messageIdIndex) : "";
    }

    /**
     * Picks the number to show for the row. Voicemail always uses from_did. An incoming recorded
     * call uses from_did. An outgoing one uses dialed_number and falls back to to_did, so
     * dialed_number "" with to_did "200" gives "200". Every other type uses from_did when incoming
     * and to_did otherwise.
     */
    public String getDisplayAddress() {
        String number;

        if (isVoicemail()) {
            number = getFromDid();
        } else if (isRecordCall()) {
            if (isIncoming()) {
                number = getFromDid();
            } else {
                number = getDialedNumber();
                // TextUtils.isEmpty treats null as empty, so a NULL dialed_number also falls
                // through to to_did.
                if (TextUtils.isEmpty(number)) {
                    number = getToDid();
                }
            }
        } else {
            if (isIncoming()) {
                number = getFromDid();
            } else {
                number = getToDid();
            }
        }
        return number;
    }

    public long getServerTimestamp() {
        return serverTimestampIndex > -1 ? getLong(serverTimestampIndex) : 0L;
    }

    public MessageStatus getStatus() {
        return Message.statusFromCode(getStatusCode());
    }

    public long getTimestamp() {
        return timestampIndex > -1 ? getLong(timestampIndex) : 0L;
    }

    public String getToDid() {
        return toDidIndex > -1 ? getString(toDidIndex) : "";
    }

    public MessageType getMessageType() {
        return Message.typeFromCode(getTypeCode());
    }

    /**
     * Only values above 0 count as an extension; a missing column gives false.
     */
    public boolean isExtension() {
        return isExtensionIndex > -1 ? getInt(isExtensionIndex) > 0 : false;
    }
}
