/*
 * Immutable holder of one flag about the signed-in account, fixed when the object is built; a
 * changed state needs a new User.
 */
package com.belrorix.voxox.internal.datatypes;

/**
 * The signed-in user as the account service reports it.
 */
public class User {

    private final boolean active;

    public User(final boolean active) {
        this.active = active;
    }

    /** @return whether the account may use the service. */
    public boolean isActive() {
        return active;
    }
}
