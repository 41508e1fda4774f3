// Stand-in for the outside client core library: the subscriber profile the account service returns.
package client.core.app.api.model;

import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.NumberPair;
import com.belrorix.voxox.internal.datatypes.SenderIdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain holder of the subscriber's profile, plan, balance, caller IDs and find-me numbers.
 * Text fields start as "", lists empty, numbers 0, flags false and the sender ID item null.
 */
public class SubscriberInfo {

    private String username = "";
    private String accountId = "";
    private String displayName = "";
    private String secret = "";
    private String password = "";
    private String token = "";
    private String sessionId = "";
    private String userAgent = "";
    private String status = "";
    private String callerIdName = "";
    private List<NumberPair> numberPairs = new ArrayList<>();
    private String balance = "";
    private String callRate = "";
    private String plan = "";
    private String country = "";
    private String region = "";
    private String language = "";
    private String timezone = "";
    private String createdAt = "";
    private String referralCode = "";
    private String billingCode = "";
    private String statusFlag = "";
    private String customerCode = "";
    private boolean enabled;
    private int limit;
    private boolean voipActive;
    private boolean pushEnabled;
    private String subscriberKey = "";
    private int callerIdLimit;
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
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
        return callRate;
    }

    public void setCallRate(String callRate) {
        this.callRate = callRate;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean isVoipActive() {
        return voipActive;
    }

    public void setVoipActive(boolean voipActive) {
        this.voipActive = voipActive;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public String getSubscriberKey() {
        return subscriberKey;
    }

    public void setSubscriberKey(String subscriberKey) {
        this.subscriberKey = subscriberKey;
    }

    public int getCallerIdLimit() {
        return callerIdLimit;
    }

    public void setCallerIdLimit(int callerIdLimit) {
        this.callerIdLimit = callerIdLimit;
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
