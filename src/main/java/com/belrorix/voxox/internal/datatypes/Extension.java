/*
 * Holds one directory extension as a mutable bean. There is a getter and a setter for each field,
 * and none of them validates or normalizes the value. The only derived value is getName, which
 * joins the two name parts for the ExtensionContact row. Every field starts as null, 0 or false
 * until it is set.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

/**
 * An extension of the company directory, kept in the extensions table for offline dialing.
 */
public class Extension implements ExtensionContact {

    private int id;
    private String extension;
    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String email;
    /**
     * Stays false until setEnabled(true) is called.
     */
    private boolean enabled;
    private String companyUserId;
    private String companyUserDid;
    private String companyId;
    private String statusId;
    private String login;
    private String partnerId;
    private String statusName;
    private String statusCode;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    public void setExtension(final String extension) {
        this.extension = extension;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    /** @return first and last name joined by a space, either one alone when the other is empty. */
    @Override
    public String getName() {
        // Worked cases: (null, "Lee") gives "Lee"; ("", null) gives ""; ("Ann", "") gives "Ann";
        // ("Ann", "Lee") gives "Ann Lee". No branch returns null.
        if (TextUtils.isEmpty(firstName)) {
            // A missing last name becomes "" here, which keeps getName non-null when both parts
            // are empty.
            return lastName == null ? "" : lastName;
        }
        if (TextUtils.isEmpty(lastName)) {
            return firstName;
        }
        // Nothing is trimmed. A first name made of spaces is not empty, so it is joined as is.
        return firstName + " " + lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(final String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public String getCompanyUserId() {
        return companyUserId;
    }

    public void setCompanyUserId(final String companyUserId) {
        this.companyUserId = companyUserId;
    }

    public String getCompanyUserDid() {
        return companyUserDid;
    }

    public void setCompanyUserDid(final String companyUserDid) {
        this.companyUserDid = companyUserDid;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(final String companyId) {
        this.companyId = companyId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(final String statusId) {
        this.statusId = statusId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(final String login) {
        this.login = login;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(final String partnerId) {
        this.partnerId = partnerId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(final String statusName) {
        this.statusName = statusName;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final String statusCode) {
        this.statusCode = statusCode;
    }
}
