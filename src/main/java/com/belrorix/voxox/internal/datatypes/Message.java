/*
 * Holds one message as an immutable value. Builder collects the fields, and build rejects ALL and
 * picks CallMessage or Message by type. The constructor fills in the default type, direction and
 * status, then derives the other party's number from them. The static decoders turn stored integer
 * codes back into enums, each with its own rule for out-of-range codes. equals and hashCode
 * compare through the same key helpers, so null and "" count as equal and numbers are compared
 * after NumberUtils.normalize.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

import core.common.app.util.NumberUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * One message of the message table: an sms, a voicemail or a recorded call. Voicemails and
 * recorded calls are CallMessage instances; Builder.build picks the class from the type.
 *
 * type, status and direction are stored on disk as the ordinals of the enums below, so the order of
 * their constants must not change.
 */
public class Message {

    /** Message kinds. ALL is only a query value (voicemail plus recorded calls), never stored. */
    public enum MessageType {
        /**
         * Ordinals as declared: SMS 0, VOICEMAIL 1, RECORDCALLS 2, ALL 3.
         */
        SMS,
        VOICEMAIL,
        RECORDCALLS,
        ALL
    }

    /** Message states. UNKNOWN is what a lookup gives when no row matches. */
    public enum MessageStatus {
        /**
         * Ordinals as declared: NEW 0, PENDING 1, DRAFT 2, DELETED 3, READ_LOCALLY 4, UNKNOWN 5.
         */
        NEW,
        PENDING,
        DRAFT,
        DELETED,
        READ_LOCALLY,
        UNKNOWN
    }

    /** Message directions. The schema's default direction, 1, is OUTBOUND. */
    public enum MessageDirection {
        /**
         * Ordinals as declared: INBOUND 0, OUTBOUND 1.
         */
        INBOUND,
        OUTBOUND
    }

    private final MessageType type;
    private final String messageId;
    private final MessageDirection direction;
    private final MessageStatus status;
    private final String fromDid;
    private final String toDid;
    private final String contactDid;
    private final String body;
    private final long timestamp;
    private final long serverTimestamp;

    protected Message(final Builder builder) {
        // The defaults are applied here and not in Builder. A builder with no type therefore goes
        // through build as a plain Message and comes out as SMS.
        this.type = builder.type != null ? builder.type : MessageType.SMS;
        this.messageId = builder.messageId;
        this.direction = builder.direction != null ? builder.direction : MessageDirection.OUTBOUND;
        this.status = builder.status != null ? builder.status : MessageStatus.NEW;
        this.fromDid = builder.fromDid;
        this.toDid = builder.toDid;
        this.body = builder.body;
        this.timestamp = builder.timestamp;
        this.serverTimestamp = builder.serverTimestamp;

        // Without an explicit contact number, the other party is the sender of an inbound message
        // or a voicemail, the dialed number of an outgoing recorded call (else its receiver), and
        // the receiver of any other outbound message.
        if (!TextUtils.isEmpty(builder.contactDid)) {
            // An empty contact number counts as unset. The branches below test the fields after
            // defaulting, so a message with no direction set is handled as OUTBOUND.
            this.contactDid = builder.contactDid;
        } else if (this.direction == MessageDirection.INBOUND || this.type == MessageType.VOICEMAIL) {
            // Example: an inbound sms from A to B gives A. A voicemail marked OUTBOUND also gives
            // its sender, because the type test alone is enough.
            this.contactDid = fromDid;
        } else if (this.type == MessageType.RECORDCALLS && !TextUtils.isEmpty(builder.dialedNumber)) {
            // Example: an outbound recorded call from A to B with dialed number D gives D. With an
            // empty dialed number it falls through to B.
            this.contactDid = builder.dialedNumber;
        } else {
            this.contactDid = toDid;
        }
    }

    /**
     * Decodes a stored type code. Codes outside the enum give null.
     */
    public static MessageType typeFromCode(final int code) {
        final MessageType[] values = MessageType.values();
        // Example: code 3 decodes to ALL, although ALL is never stored, and 4 or -1 give null.
        // Callers must handle null here, unlike the UNKNOWN fallback for status.
        return (code >= 0 && code < values.length) ? values[code] : null;
    }

    /**
     * Decodes a stored status code. Codes outside the enum give UNKNOWN.
     */
    public static MessageStatus statusFromCode(final int code) {
        final MessageStatus[] values = MessageStatus.values();
        // Example: -1 or 6 give UNKNOWN, and 4 gives READ_LOCALLY.
        return (code >= 0 && code < values.length) ? values[code] : MessageStatus.UNKNOWN;
    }

    /**
     * Decodes a stored direction code: INBOUND's ordinal (0) is inbound, any other code outbound.
     */
    public static MessageDirection directionFromCode(final int code) {
        // Example: 0 gives INBOUND; 1, 7 and -1 all give OUTBOUND.
        return isIncomingCode(code) ? MessageDirection.INBOUND : MessageDirection.OUTBOUND;
    }

    public static boolean isIncomingCode(final int code) {
        return code == MessageDirection.INBOUND.ordinal();
    }

    public MessageType getType() {
        return type;
    }

    /** @return the server id of the message; null or empty for a local message not yet sent. */
    public String getMessageId() {
        return messageId;
    }

    /** @return the server id of the message, as getMessageId (the voicemail download uses this name). */
    public String getId() {
        return messageId;
    }

    public String getFromDid() {
        return fromDid;
    }

    public String getToDid() {
        return toDid;
    }

    /** @return the number of the other party. */
    public String getContactDid() {
        return contactDid;
    }

    public String getBody() {
        return body;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    /** @return the local time of the message in ms. */
    public long getTimestamp() {
        return timestamp;
    }

    /** @return the server time of the message in ms. */
    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public boolean isCall() {
        // ALL is not counted as a call, although as a query it covers both call types.
        return type == MessageType.VOICEMAIL || type == MessageType.RECORDCALLS;
    }

    public boolean isSms() {
        return type == MessageType.SMS;
    }

    /** @return true unless the message is NEW (unread). */
    public boolean isRead() {
        // PENDING, DRAFT, DELETED, READ_LOCALLY and UNKNOWN all count as read.
        return status != MessageStatus.NEW;
    }

    public boolean isInbound() {
        return direction == MessageDirection.INBOUND;
    }

    /** @return true for an unread incoming message. */
    public boolean shouldNotifyNew() {
        return isInbound() && status == MessageStatus.NEW;
    }

    /** @return true for a change that shows in a list: anything but a draft or a deleted message. */
    public boolean shouldNotifyUpdate() {
        // Example: a NEW, PENDING or READ_LOCALLY message gives true, while DRAFT and DELETED give
        // false.
        return status != MessageStatus.DRAFT && status != MessageStatus.DELETED;
    }

    /**
     * @return the key of the folder that holds the message's audio file: the type's name in lower
     * case, so a voicemail and a recorded call with the same id never share a file.
     */
    public String getFileKey() {
        // Example: VOICEMAIL gives "voicemail" and RECORDCALLS gives "recordcalls". Locale.US
        // keeps the lower-casing the same whatever the device locale is.
        return type.name().toLowerCase(Locale.US);
    }

    /** Text compare where null and "" are the same. */
    static boolean sameText(final String a, final String b) {
        // Example: null against "" is equal, while "a" against "A" is not.
        return TextUtils.equals(a == null ? "" : a, b == null ? "" : b);
    }

    /** Numbers compare by their normalized form, as the stored from/to numbers are formatted. */
    static boolean sameNumber(final String a, final String b) {
        return sameText(numberKey(a), numberKey(b));
    }

    static String numberKey(final String number) {
        // An empty or null number gives "" without calling normalize; any other number gives the
        // normalized form, with a null result mapped to "".
        return TextUtils.isEmpty(number) ? "" : textKey(NumberUtils.normalize(number));
    }

    static String textKey(final String value) {
        // Maps null to "" the same way sameText does, so hashCode groups exactly the values that
        // equals treats as the same.
        return value == null ? "" : value;
    }

    /**
     * Equal when every stored field is equal: type, id, direction, status, numbers (normalized),
     * body and both timestamps. The contact number is derived from these and is not compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The class must match exactly, so a Message never equals a CallMessage, even when every
        // field compared here is the same.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Message other = (Message) o;
        return type == other.type
                && direction == other.direction
                && status == other.status
                && timestamp == other.timestamp
                && serverTimestamp == other.serverTimestamp
                && sameText(messageId, other.messageId)
                && sameText(body, other.body)
                && sameNumber(fromDid, other.fromDid)
                && sameNumber(toDid, other.toDid);
    }

    @Override
    public int hashCode() {
        // The hash uses the same keys that equals compares, so equal messages always hash alike.
        // Example: a body of null and a body of "" both hash as "".
        return Arrays.hashCode(new Object[]{type, direction, status, timestamp, serverTimestamp,
                textKey(messageId), textKey(body),
                numberKey(fromDid), numberKey(toDid)});
    }

    @Override
    public String toString() {
        // The body and the contact number are not included in this text.
        return getClass().getSimpleName() + "{type=" + type + ", id=" + messageId + ", direction=" + direction
                + ", status=" + status + ", from=" + fromDid + ", to=" + toDid + ", timestamp=" + timestamp + "}";
    }

    /**
     * Builds a Message, or a CallMessage when the type is VOICEMAIL or RECORDCALLS. The call fields
     * (file, duration, extension and names) are kept only by a CallMessage. Unset type, direction
     * and status default to SMS, OUTBOUND and NEW.
     */
    public static final class Builder {
        /**
         * The fields are package-private so the constructors read them straight from the builder,
         * with no getters.
         */
        MessageType type;
        String messageId;
        MessageDirection direction;
        MessageStatus status;
        String fromDid;
        String toDid;
        String contactDid;
        String body;
        long timestamp;
        long serverTimestamp;
        String fileLocal;
        int duration;
        boolean extension;
        String dialedName;
        /**
         * Besides CallMessage, the Message constructor also reads dialedNumber here when it
         * derives the contact number of a recorded call.
         */
        String dialedNumber;
        String fromName;

        public Builder setType(final MessageType type) {
            this.type = type;
            return this;
        }

        public Builder setMessageId(final String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setDirection(final MessageDirection direction) {
            this.direction = direction;
            return this;
        }

        public Builder setStatus(final MessageStatus status) {
            this.status = status;
            return this;
        }

        public Builder setFromDid(final String fromDid) {
            this.fromDid = fromDid;
            return this;
        }

        public Builder setToDid(final String toDid) {
            this.toDid = toDid;
            return this;
        }

        public Builder setContactDid(final String contactDid) {
            this.contactDid = contactDid;
            return this;
        }

        public Builder setBody(final String body) {
            this.body = body;
            return this;
        }

        public Builder setTimestamp(final long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setServerTimestamp(final long serverTimestamp) {
            this.serverTimestamp = serverTimestamp;
            return this;
        }

        public Builder setFileLocal(final String fileLocal) {
            this.fileLocal = fileLocal;
            return this;
        }

        public Builder setDuration(final int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setExtension(final boolean extension) {
            this.extension = extension;
            return this;
        }

        public Builder setDialedName(final String dialedName) {
            this.dialedName = dialedName;
            return this;
        }

        public Builder setDialedNumber(final String dialedNumber) {
            this.dialedNumber = dialedNumber;
            return this;
        }

        public Builder setFromName(final String fromName) {
            this.fromName = fromName;
            return this;
        }

        public Message build() {
            // ALL is rejected before the class is chosen, so it can never be built as either
            // Message or CallMessage.
            if (type == MessageType.ALL) {
                throw new IllegalArgumentException("ALL is a query value, not a message type");
            }
            if (type == MessageType.VOICEMAIL || type == MessageType.RECORDCALLS) {
                // A null type is neither call type, so it falls through to a plain Message.
                return new CallMessage(this);
            }
            return new Message(this);
        }
    }
}
