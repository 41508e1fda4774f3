/*
 * Extends Message with audio and call fields copied from the builder at construction. getFileName
 * derives a file name from those fields, and equals and hashCode add the duration to Message's.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

/**
 * A voicemail or a recorded call: a Message with an audio file, a duration and the call details.
 * Built through Message.Builder with type VOICEMAIL or RECORDCALLS.
 */
public class CallMessage extends Message {

    private final String fileLocal;
    private final int duration;
    private final boolean extension;
    private final String dialedName;
    private final String dialedNumber;
    private final String fromName;

    /**
     * Package-private, so only code in this package, such as Message.Builder, can create one.
     */
    CallMessage(final Message.Builder builder) {
        super(builder);
        this.fileLocal = builder.fileLocal;
        this.duration = builder.duration;
        this.extension = builder.extension;
        this.dialedName = builder.dialedName;
        this.dialedNumber = builder.dialedNumber;
        this.fromName = builder.fromName;
    }

    /** @return the stored local file of the audio, or null/empty when none was stored. */
    public String getFileLocal() {
        return fileLocal;
    }

    /**
     * @return the name of the audio file: the last part of the stored local file, else a name made
     * from the message id ("msg_" + id + ".wav"); null when neither is known.
     */
    public String getFileName() {
        if (!TextUtils.isEmpty(fileLocal)) {
            // File.getName keeps the part after the last separator, e.g. "/data/vm/a.wav" gives
            // "a.wav".
            return new File(fileLocal).getName();
        }
        if (!TextUtils.isEmpty(getMessageId())) {
            return "msg_" + getMessageId() + ".wav";
        }
        return null;
    }

    /** @return the length of the call or voicemail in seconds. */
    public int getDuration() {
        return duration;
    }

    public boolean isExtension() {
        return extension;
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

    /**
     * Adds the duration to Message's comparison. The local file and the call details are only
     * written when the row is first inserted, so they are not compared.
     */
    @Override
    public boolean equals(final Object o) {
        // The cast runs only after super.equals returned true, because && short-circuits.
        return super.equals(o) && duration == ((CallMessage) o).duration;
    }

    @Override
    public int hashCode() {
        // Mixes the duration into the parent's hash, so objects that are equal under equals also
        // share a hash.
        return Arrays.hashCode(new int[]{super.hashCode(), duration});
    }
}
