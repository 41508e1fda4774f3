// Stand-in for the outside client core library: the account a sign-in returns.
package client.core.app.api.model;

/**
 * A plain holder of the signed-in account. isVerified says whether the server's answer passed
 * verification; nothing else may be trusted when it is false. Text fields start as "" and flags
 * as false (not active, not premium, not trial).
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
    private String sipDomain = "";
    private String realm = "";
    private String sipCallerId = "";
    private String primaryCallerId = "";
    private String callerRegion = "";
    private String firstName = "";
    private String lastName = "";
    private String emailAddress = "";
    private String address = "";
    private boolean active;
    private String sessionKey = "";
    private boolean trial;
    private boolean premium;
    private String expiryDate = "";
    private String planCode = "";
    private String planType = "";
    private String planName = "";
    private String planStatus = "";
    private String billingTier = "";
    private String accountIdRaw = "";
    private boolean wifiEnabled;
    private boolean onboarded;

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
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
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
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanStatus() {
        return planStatus;
    }

    public void setPlanStatus(String planStatus) {
        this.planStatus = planStatus;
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
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    public boolean isOnboarded() {
        return onboarded;
    }

    public void setOnboarded(boolean onboarded) {
        this.onboarded = onboarded;
    }
}
