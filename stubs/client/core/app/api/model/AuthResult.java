// Stand-in for the outside client core library: the account a sign-in returns.
package client.core.app.api.model;

/**
 * A plain holder of the signed-in account. isVerified says whether the server's answer passed
 * verification; nothing else may be trusted when it is false. Text fields start as "" and flags
 * as false (not active, not premium, not trial). The fields without a setter are ones the account
 * service here never fills: they always read as "" or false.
 */
public class AuthResult {

    private boolean verified;
    private String accountToken = "";
    private String accountNumber = "";
    private String userId = "";
    private String customerId = "";
    private String accountSecret = "";
    private String rawSecret = "";
    private String sipUsername = "";
    private String sipCallerId = "";
    private String primaryCallerId = "";
    private String callerRegion = "";
    private boolean active;
    private String sessionKey = "";
    private boolean trial;
    private boolean premium;
    private String billingTier = "";
    private String accountIdRaw = "";

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAccountSecret() {
        return accountSecret;
    }

    public void setAccountSecret(String accountSecret) {
        this.accountSecret = accountSecret;
    }

    public String getRawSecret() {
        return rawSecret;
    }

    public void setRawSecret(String rawSecret) {
        this.rawSecret = rawSecret;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    public String getSipDomain() {
        return "";
    }

    public String getRealm() {
        return "";
    }

    public String getSipCallerId() {
        return sipCallerId;
    }

    public void setSipCallerId(String sipCallerId) {
        this.sipCallerId = sipCallerId;
    }

    public String getPrimaryCallerId() {
        return primaryCallerId;
    }

    public void setPrimaryCallerId(String primaryCallerId) {
        this.primaryCallerId = primaryCallerId;
    }

    public String getCallerRegion() {
        return callerRegion;
    }

    public void setCallerRegion(String callerRegion) {
        this.callerRegion = callerRegion;
    }

    public String getFirstName() {
        return "";
    }

    public String getLastName() {
        return "";
    }

    public String getEmailAddress() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public String getExpiryDate() {
        return "";
    }

    public String getPlanCode() {
        return "";
    }

    public String getPlanType() {
        return "";
    }

    public String getPlanName() {
        return "";
    }

    public String getPlanStatus() {
        return "";
    }

    public String getBillingTier() {
        return billingTier;
    }

    public void setBillingTier(String billingTier) {
        this.billingTier = billingTier;
    }

    public String getAccountIdRaw() {
        return accountIdRaw;
    }

    public void setAccountIdRaw(String accountIdRaw) {
        this.accountIdRaw = accountIdRaw;
    }

    public boolean isWifiEnabled() {
        return false;
    }

    public boolean isOnboarded() {
        return false;
    }
}
