/*
 * Carries the sender ID settings from where they are gathered to where they are shown. It is a
 * plain holder filled through setters, with no checks between its fields. selectedSenderId is set
 * on its own and is not derived from the selected flags inside senderIds, so the two can disagree
 * unless whoever sets them keeps them in line.
 */
package com.belrorix.voxox.internal.datatypes;

import java.util.List;

/**
 * The SMS sender ID settings as SenderIdRepository publishes them: the sender IDs with the
 * selected one's number, and the caller ID choices and name.
 */
public class SenderIdsResult {

    private List<NumberPair> numberPairs;
    private String callerIdName;
    private SenderIdItem senderIds;
    private String selectedSenderId;

    public void setNumberPairs(final List<NumberPair> numberPairs) {
        this.numberPairs = numberPairs;
    }

    public void setCallerIdName(final String callerIdName) {
        this.callerIdName = callerIdName;
    }

    public void setSenderIds(final SenderIdItem senderIds) {
        this.senderIds = senderIds;
    }

    public void setSelectedSenderId(final String selectedSenderId) {
        this.selectedSenderId = selectedSenderId;
    }

    /** @return the caller ID choices (for calls, not SMS). */
    public List<NumberPair> getNumberPairs() {
        return numberPairs;
    }

    /** @return the chosen caller ID name (for calls, not SMS). */
    public String getCallerIdName() {
        return callerIdName;
    }

    /** @return the sender IDs, or an empty list when none is stored. */
    public SenderIdItem getSenderIdList() {
        // Returns a fresh empty list on each call when none is set. Callers never get null, but
        // changes made to that list are not kept.
        return senderIds != null ? senderIds : new SenderIdItem();
    }

    /** @return the selected sender ID's number. */
    public String getSelectedSenderId() {
        return selectedSenderId;
    }
}
