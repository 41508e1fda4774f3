package com.belrorix.voxox.internal.datatypes;

import java.util.List;

/**
 * The SMS sender ID settings as SenderIdRepository publishes them: the sender IDs (the data
 * summary) with the selected one's number (the summary value), and the caller ID choices and name.
 */
public class SenderIdsResult {

    private List<NumberPair> numberPairs;
    private String callerIdName;
    private SenderIdItem dataSummary;
    private String summaryValue;

    public void setNumberPairs(final List<NumberPair> numberPairs) {
        this.numberPairs = numberPairs;
    }

    public void setCallerIdName(final String callerIdName) {
        this.callerIdName = callerIdName;
    }

    public void setDataSummary(final SenderIdItem dataSummary) {
        this.dataSummary = dataSummary;
    }

    public void setSummaryValue(final String summaryValue) {
        this.summaryValue = summaryValue;
    }

    /** @return the caller ID choices (for calls, not SMS). */
    public List<NumberPair> getNumberPairs() {
        return numberPairs;
    }

    /** @return the chosen caller ID name (for calls, not SMS). */
    public String getCallerIdName() {
        return callerIdName;
    }

    /** @return the sender IDs: the data summary, or an empty list when none is stored. */
    public SenderIdItem getSenderIdList() {
        return dataSummary != null ? dataSummary : new SenderIdItem();
    }

    /** @return the selected sender ID's number: the summary value. */
    public String getSelectedSenderId() {
        return summaryValue;
    }
}
