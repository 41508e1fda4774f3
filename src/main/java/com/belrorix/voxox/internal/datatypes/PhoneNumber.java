/*
 * Holds a number as shown in the app, as an immutable value filled through Builder. The private
 * constructor copies the builder's fields in one step. isContact is derived only from whether a
 * contact id is present, and the extension flag is set separately from it.
 */
package com.belrorix.voxox.internal.datatypes;

import android.text.TextUtils;

/**
 * A number as the app shows it: with the contact it belongs to (id, name, the number's label and
 * type, photo), or an extension of the directory, or just the number.
 */
public class PhoneNumber {

    private final String number;
    private final String name;
    private final String contactId;
    private final String label;
    private final int type;
    private final String photoUri;
    private final boolean extension;

    /**
     * Private, so build is the only way to create a PhoneNumber.
     */
    private PhoneNumber(final Builder builder) {
        this.number = builder.number;
        this.name = builder.name;
        this.contactId = builder.contactId;
        this.label = builder.label;
        this.type = builder.type;
        this.photoUri = builder.photoUri;
        this.extension = builder.extension;
    }

    public String getNumber() {
        return number;
    }

    /** @return the contact's or extension's name, or null for a bare number. */
    public String getName() {
        return name;
    }

    /** @return the contact's id in Android's contacts provider, or null when not a contact. */
    public String getContactId() {
        return contactId;
    }

    public String getLabel() {
        return label;
    }

    /** @return the contacts provider's phone type (ContactsContract.CommonDataKinds.Phone.TYPE_*). */
    public int getType() {
        return type;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public boolean isExtension() {
        // Set only through Builder.setExtension. Nothing stops a number from being flagged as an
        // extension and having a contact id at the same time.
        return extension;
    }

    public boolean isContact() {
        // Example: a contact id of null or "" gives false, and any other id gives true. A name
        // alone never makes the number a contact.
        return !TextUtils.isEmpty(contactId);
    }

    /** Builds a PhoneNumber; unset fields are null, 0 or false. */
    public static final class Builder {
        private String number;
        private String name;
        private String contactId;
        private String label;
        /**
         * Stays 0 when setType is never called.
         */
        private int type;
        private String photoUri;
        private boolean extension;

        public Builder setNumber(final String number) {
            this.number = number;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setContactId(final String contactId) {
            this.contactId = contactId;
            return this;
        }

        public Builder setLabel(final String label) {
            this.label = label;
            return this;
        }

        public Builder setType(final int type) {
            this.type = type;
            return this;
        }

        public Builder setPhotoUri(final String photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        public Builder setExtension(final boolean extension) {
            this.extension = extension;
            return this;
        }

        /**
         * Each call makes a new PhoneNumber, so the same builder can be changed and built again
         * without affecting numbers built earlier.
         */
        public PhoneNumber build() {
            return new PhoneNumber(this);
        }
    }
}
