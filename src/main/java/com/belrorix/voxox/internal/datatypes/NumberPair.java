/*
 * Holds a caller ID number and its description as an immutable pair, stored exactly as given with
 * no checks.
 */
package com.belrorix.voxox.internal.datatypes;

/**
 * A caller ID choice: a number (the name) and its description (the value). SessionManager stores a
 * list of them as "name:value, name:value".
 */
public class NumberPair {

    private final String name;
    private final String value;

    public NumberPair(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
