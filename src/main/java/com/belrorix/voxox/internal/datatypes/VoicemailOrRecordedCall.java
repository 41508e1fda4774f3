/*
 * Adapts a voicemail or recorded-call CallMessage to the CallRecord row used by the calls list.
 * Name, time and duration are worked out once in the constructor, and the type questions are
 * answered from the message. It never reports itself as missed.
 */
package com.belrorix.voxox.internal.datatypes;

import com.voxox.voxdirect.R;

/**
 * A voicemail or a recorded call as a row of the calls list. The name is the caller's for incoming
 * messages and the dialed one for outgoing recorded calls; the number is the message's contact
 * number; the time is the server time, else the local one.
 */
public class VoicemailOrRecordedCall extends CallRecord {

    private final CallMessage message;

    public VoicemailOrRecordedCall(final CallMessage message) {
        // An inbound message tries the caller's name first and the dialed name second; an outbound
        // one reverses the order, so a row still gets a name when only one of them is filled.
        super(message.isInbound()
                        ? firstNonEmpty(message.getFromName(), message.getDialedName())
                        : firstNonEmpty(message.getDialedName(), message.getFromName()),
                message.getContactDid(),
                message.getServerTimestamp() > 0 ? message.getServerTimestamp() : message.getTimestamp(),
                Math.max(0, message.getDuration()));
        this.message = message;
    }

    public CallMessage getMessage() {
        return message;
    }

    public Message.MessageStatus getStatus() {
        return message.getStatus();
    }

    @Override
    public boolean isMissed() {
        return false;
    }

    @Override
    public boolean isVoicemail() {
        return message.getType() == Message.MessageType.VOICEMAIL;
    }

    @Override
    public boolean isRecordedCall() {
        return message.getType() == Message.MessageType.RECORDCALLS;
    }

    @Override
    public int getTypeIconResource() {
        // Anything that is not a voicemail, recorded calls included, uses the platform's speak
        // icon.
        return isVoicemail() ? R.drawable.item_calls_history_voicemail : android.R.drawable.ic_btn_speak_now;
    }

    @Override
    protected int getKindLabel() {
        return isVoicemail() ? R.string.call_record_voicemail : R.string.call_record_recorded;
    }
}
