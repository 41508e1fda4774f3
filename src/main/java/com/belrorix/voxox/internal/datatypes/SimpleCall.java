/*
 * Immutable value for one call of the call log, with every field set through Builder. It is built
 * either from server data or by fromCursor when a stored row is read back. fromCursor is the one
 * place here that converts from storage units, so a column whose stored form differs from this
 * class needs its matching conversion there.
 */
package com.belrorix.voxox.internal.datatypes;

import com.belrorix.voxox.internal.database.cursor.CallLogCursor;

/**
 * One call of the call log as the server reports it. The date is in seconds and the type is one of
 * android.provider.CallLog.Calls' type codes (INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE...).
 *
 * isNew() is stored inverted in the call table's "new" column (1 there means unseen): see
 * DatabaseManager.buildCallValues.
 */
public class SimpleCall {

    /**
     * Null when the builder did not set it; nothing checks it.
     */
    private final String uid;
    private final String number;
    private final String dialedName;
    private final String dialedNumber;
    private final String fromName;
    /**
     * Seconds, while the call table holds milliseconds; mixing the two puts dates off by a factor
     * of 1000.
     */
    private final long date;
    private final int type;
    private final long duration;
    private final boolean isNew;
    private final boolean blocked;
    private final boolean extension;

    /**
     * Copies every builder field, so later changes to the builder do not reach a built call, and
     * one builder can produce several calls.
     */
    private SimpleCall(final Builder builder) {
        this.uid = builder.uid;
        this.number = builder.number;
        this.dialedName = builder.dialedName;
        this.dialedNumber = builder.dialedNumber;
        this.fromName = builder.fromName;
        this.date = builder.date;
        this.type = builder.type;
        this.duration = builder.duration;
        this.isNew = builder.isNew;
        this.blocked = builder.blocked;
        this.extension = builder.extension;
    }

    /**
     * Reads the current row of a call-table cursor back into a call: the stored date (ms) becomes
     * seconds and the stored "new" flag is inverted again.
     */
    public static SimpleCall fromCursor(final CallLogCursor cursor) {
        // Integer division drops the sub-second part: a stored 90500 ms becomes 90 seconds, so a
        // round trip loses the milliseconds.
        return new Builder()
                .setUid(cursor.getUid())
                .setNumber(cursor.getNumber())
                .setDialedName(cursor.getDialedName())
                .setDialedNumber(cursor.getDialedNumber())
                .setFromName(cursor.getFromName())
                .setDate(cursor.getDate() / 1000L)
                .setType(cursor.getCallType())
                .setDuration(cursor.getDuration())
                .setNew(!cursor.isNew())
                .setBlocked(cursor.isBlocked())
                .setExtension(cursor.isExtension())
                .build();
    }

    public String getUid() {
        return uid;
    }

    public String getNumber() {
        return number;
    }

    public String getDialedName() {
        return dialedName;
    }

    public String getDialedNumber() {
        return dialedNumber;
    }

    public String getFromName() {
        return fromName;
    }

    /** @return the call date in seconds. */
    public long getDate() {
        return date;
    }

    /** @return the CallLog.Calls type code. */
    public int getType() {
        return type;
    }

    /** @return the call length in seconds. */
    public long getDuration() {
        return duration;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isExtension() {
        return extension;
    }

    /** Builds a SimpleCall; unset fields are null, 0 or false. */
    public static final class Builder {
        /**
         * Unset fields keep Java's defaults, so a caller that forgets setType gets a call whose
         * type is 0.
         */
        private String uid;
        private String number;
        private String dialedName;
        private String dialedNumber;
        private String fromName;
        private long date;
        private int type;
        private long duration;
        private boolean isNew;
        private boolean blocked;
        private boolean extension;

        public Builder setUid(final String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setNumber(final String number) {
            this.number = number;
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

        /** @param date the call date in seconds. */
        public Builder setDate(final long date) {
            this.date = date;
            return this;
        }

        /** @param type a CallLog.Calls type code. */
        public Builder setType(final int type) {
            this.type = type;
            return this;
        }

        public Builder setDuration(final long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setNew(final boolean isNew) {
            this.isNew = isNew;
            return this;
        }

        public Builder setBlocked(final boolean blocked) {
            this.blocked = blocked;
            return this;
        }

        public Builder setExtension(final boolean extension) {
            this.extension = extension;
            return this;
        }

        /**
         * No field is checked, so a call with a null uid or number can be built.
         */
        public SimpleCall build() {
            return new SimpleCall(this);
        }
    }
}
