/*
 * Holds one contact as an immutable value. The object is filled through Builder, and the private
 * constructor copies every field in a single step. getName and getExtension implement
 * ExtensionContact, so contacts and directory extensions can sit in one list.
 */
package com.belrorix.voxox.internal.datatypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A contact: its id, number, name and extension, and the details read from Android's contacts
 * provider (emails, postal address, organization, birthday, starred). Built with Builder.
 */
public class Contact implements ExtensionContact {

    private final String id;
    private final String number;
    private final String name;
    private final String extension;
    private final List<String> emails;
    private final String address;
    private final String organization;
    private final String event;
    private final boolean starred;

    /**
     * Private, so build is the only way to create a Contact.
     */
    private Contact(final Builder builder) {
        this.id = builder.id;
        this.number = builder.number;
        this.name = builder.name;
        this.extension = builder.extension;
        // The email list is copied, not wrapped. Later changes to the builder's list, or to the
        // caller's list, never reach the built contact. A null list becomes an empty one. Null or
        // duplicate entries in the list are kept as given.
        this.emails = builder.emails == null ? Collections.<String>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(builder.emails));
        this.address = builder.address;
        this.organization = builder.organization;
        this.event = builder.event;
        this.starred = builder.starred;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    /** @return the email addresses, never null. */
    public List<String> getEmails() {
        return emails;
    }

    public String getAddress() {
        return address;
    }

    public String getOrganization() {
        return organization;
    }

    /** @return the birthday, as the contacts provider holds it. */
    public String getEvent() {
        return event;
    }

    public boolean isStarred() {
        return starred;
    }

    /** Builds a Contact; unset fields are null (emails: empty) or false. */
    public static final class Builder {
        /**
         * The builder fields are plain values with no checks; any of them may stay null, and build
         * accepts that.
         */
        private String id;
        private String number;
        private String name;
        private String extension;
        private List<String> emails;
        private String address;
        private String organization;
        private String event;
        private boolean starred;

        public Builder setId(final String id) {
            this.id = id;
            return this;
        }

        public Builder setNumber(final String number) {
            this.number = number;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setExtension(final String extension) {
            this.extension = extension;
            return this;
        }

        /**
         * The list is held by reference until build, so changes the caller makes to it before
         * build still show in the contact.
         */
        public Builder setEmails(final List<String> emails) {
            this.emails = emails;
            return this;
        }

        public Builder setAddress(final String address) {
            this.address = address;
            return this;
        }

        public Builder setOrganization(final String organization) {
            this.organization = organization;
            return this;
        }

        public Builder setEvent(final String event) {
            this.event = event;
            return this;
        }

        public Builder setStarred(final boolean starred) {
            this.starred = starred;
            return this;
        }

        /**
         * Each call makes a new Contact with its own snapshot of the emails, so one builder can be
         * changed and built again without touching contacts built earlier.
         */
        public Contact build() {
            return new Contact(this);
        }
    }
}
