// Stand-in for the outside client core library: the subscriber profile the account service returns.
package client.core.app.api.model;

import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.NumberPair;
import com.belrorix.voxox.internal.datatypes.SenderIdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain holder of the subscriber's profile, plan, balance, caller IDs and find-me numbers.
 * Text fields start as "", lists empty, numbers 0, flags false and the sender ID item null. The
 * fields without a setter are ones the account service here never fills: they always read as "",
 * 0 or false.
 */
public class SubscriberInfo {

    private String username = "";
    private String accountId = "";
    private String sessionId = "";
    private String callerIdName = "";
    private List<NumberPair> numberPairs = new ArrayList<>();
    private String balance = "";
    private String plan = "";
    private String statusFlag = "";
    private int limit;
    private SenderIdItem senderIdItem;
    private List<FindMeNumber> findMeNumbers = new ArrayList<>();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getDisplayName() {
        return "";
    }

    public String getSecret() {
        return "";
    }

    public String getPassword() {
        return "";
    }

    public String getToken() {
        return "";
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserAgent() {
        return "";
    }

    public String getStatus() {
        return "";
    }

    public String getCallerIdName() {
        return callerIdName;
    }

    public void setCallerIdName(String callerIdName) {
        this.callerIdName = callerIdName;
    }

    public List<NumberPair> getNumberPairs() {
        return numberPairs;
    }

    public void setNumberPairs(List<NumberPair> numberPairs) {
        this.numberPairs = numberPairs;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCallRate() {
        return "";
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getCountry() {
        return "";
    }

    public String getRegion() {
        return "";
    }

    public String getLanguage() {
        return "";
    }

    public String getTimezone() {
        return "";
    }

    public String getCreatedAt() {
        return "";
    }

    public String getReferralCode() {
        return "";
    }

    public String getBillingCode() {
        return "";
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getCustomerCode() {
        return "";
    }

    public boolean isEnabled() {
        return false;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isVoipActive() {
        return false;
    }

    public boolean isPushEnabled() {
        return false;
    }

    public String getSubscriberKey() {
        return "";
    }

    public int getCallerIdLimit() {
        return 0;
    }

    public SenderIdItem getSenderIdItem() {
        return senderIdItem;
    }

    public void setSenderIdItem(SenderIdItem senderIdItem) {
        this.senderIdItem = senderIdItem;
    }

    public List<FindMeNumber> getFindMeNumbers() {
        return findMeNumbers;
    }

    public void setFindMeNumbers(List<FindMeNumber> findMeNumbers) {
        this.findMeNumbers = findMeNumbers;
    }
}
