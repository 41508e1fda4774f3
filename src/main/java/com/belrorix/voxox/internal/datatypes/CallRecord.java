/*
 * Base of the calls list rows. It holds name, number, time in milliseconds and duration in
 * seconds, and builds the title and subtitle from them. Subclasses supply the kind label, the icon
 * and the missed, voicemail and recorded flags. firstNonEmpty is shared with subclasses for
 * picking fallbacks.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

/**
 * One row of the calls list: a call of the call log (CallLogRecord) or a voicemail or recorded call
 * (VoicemailOrRecordedCall).
 *
 * The title is the other party's name when known, else the number. The subtitle names the kind of
 * record, preceded by the number when the title shows a name, and followed by the length when it is
 * known, e.g. "+15551234567 · Incoming call · 01:05".
 */
public abstract class CallRecord {

    private static final String SEPARATOR = " · ";

    private final String name;
    private final String number;
    private final long timestamp;
    private final long duration;

    protected CallRecord(final String name, final String number, final long timestamp, final long duration) {
        this.name = name;
        this.number = number;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    public abstract boolean isMissed();

    public abstract boolean isVoicemail();

    public abstract boolean isRecordedCall();

    /** @return a drawable resource id for the kind of record, or 0 for none. */
    public abstract int getTypeIconResource();

    /** @return the string resource naming the kind of record. */
    protected abstract int getKindLabel();

    /** @return the other party's name, or null/empty when unknown. */
    public String getName() {
        return name;
    }

    /** @return the other party's number: the one to dial back. */
    public String getNumber() {
        return number;
    }

    /** @return the record's time in ms. */
    public long getTimestamp() {
        return timestamp;
    }

    /** @return the length in seconds, 0 when unknown. */
    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // With neither name nor number the title is "", never null.
        return number == null ? "" : number;
    }

    public String getSubtitle(final Context context) {
        final StringBuilder builder = new StringBuilder();

        // The number is added only when the title shows the name, so a title that already is the
        // number does not repeat it.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
            builder.append(number).append(SEPARATOR);
        }

        builder.append(context.getString(getKindLabel()));

        // formatElapsedTime renders seconds as MM:SS or H:MM:SS, e.g. 65 gives "01:05". Zero or
        // negative durations are left out.
        if (duration > 0) {
            builder.append(SEPARATOR).append(DateUtils.formatElapsedTime(duration));
        }

        return builder.toString();
    }

    /** @return the first of the values that is not empty, or null. */
    static String firstNonEmpty(final String... values) {
        // Skips nulls and empty strings. With no arguments, or all of them empty, the result is
        // null.
        for (final String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }
}
