/*
 * Adapts a SimpleCall to a CallRecord. The constructor picks the name and number and scales the
 * date to milliseconds. The overrides map the platform call-log type to missed status, icon and
 * label, and a blocked call outranks every type.
 */
package com.belrorix.voxox.internal.datatypes;

import android.provider.CallLog;

import com.voxox.voxdirect.R;

/**
 * A call of the call log as a row of the calls list. The name is the caller's for incoming calls
 * and the dialed one for outgoing calls (each falls back to the other).
 */
public class CallLogRecord extends CallRecord {

    private final SimpleCall call;

    public CallLogRecord(final SimpleCall call) {
        // Outgoing calls prefer the dialed name; every other type prefers the caller's.
        // firstNonEmpty gives null when both are empty.
        super(isOutgoing(call.getType())
                        ? firstNonEmpty(call.getDialedName(), call.getFromName())
                        : firstNonEmpty(call.getFromName(), call.getDialedName()),
                firstNonEmpty(call.getNumber(), call.getDialedNumber()),
                call.getDate() * 1000L,
                call.getDuration());
        this.call = call;
    }

    private static boolean isOutgoing(final int type) {
        return type == CallLog.Calls.OUTGOING_TYPE;
    }

    public boolean isBlocked() {
        // Blocked either by the call's own flag or by carrying BLOCKED_TYPE.
        return call.isBlocked() || call.getType() == CallLog.Calls.BLOCKED_TYPE;
    }

    /** A blocked call is shown as blocked, not as missed. */
    @Override
    public boolean isMissed() {
        return call.getType() == CallLog.Calls.MISSED_TYPE && !isBlocked();
    }

    @Override
    public boolean isVoicemail() {
        return false;
    }

    @Override
    public boolean isRecordedCall() {
        return false;
    }

    @Override
    public int getTypeIconResource() {
        if (isBlocked()) {
            return android.R.drawable.ic_lock_lock;
        }
        // REJECTED shares the missed icon, but isMissed is false for it, so the MISSED filter
        // leaves rejected calls out. Types not listed get 0, meaning no icon.
        switch (call.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
            case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                return android.R.drawable.sym_call_incoming;
            case CallLog.Calls.OUTGOING_TYPE:
                return android.R.drawable.sym_call_outgoing;
            case CallLog.Calls.MISSED_TYPE:
            case CallLog.Calls.REJECTED_TYPE:
                return android.R.drawable.sym_call_missed;
            case CallLog.Calls.VOICEMAIL_TYPE:
                return R.drawable.item_calls_history_voicemail;
            default:
                return 0;
        }
    }

    @Override
    protected int getKindLabel() {
        if (isBlocked()) {
            return R.string.call_record_blocked;
        }
        // Same precedence as the icon: blocked first, then the type. Unlisted types get the
        // generic call label rather than nothing.
        switch (call.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
            case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                return R.string.call_record_incoming;
            case CallLog.Calls.OUTGOING_TYPE:
                return R.string.call_record_outgoing;
            case CallLog.Calls.MISSED_TYPE:
                return R.string.call_record_missed;
            case CallLog.Calls.REJECTED_TYPE:
                return R.string.call_record_rejected;
            case CallLog.Calls.VOICEMAIL_TYPE:
                return R.string.call_record_voicemail;
            default:
                return R.string.call_record_call;
        }
    }
}
