/*
 * Holds one reach-me number as an immutable value, with every field set once by the constructor.
 * getNumber and getOffnetNumber read the same field.
 */
package com.belrorix.voxox.internal.datatypes;

/**
 * A reach-me (find-me) number: a number outside the network that incoming calls also ring, in
 * priority order, for a timeout, when enabled.
 */
public class FindMeNumber {

    private final String offnetNumber;
    private final String label;
    private final boolean enabled;
    private final int priority;
    private final int timeout;

    /**
     * The arguments are stored exactly as given. Nothing checks that the number is non-empty or
     * that priority and timeout are positive.
     */
    public FindMeNumber(final String offnetNumber, final String label, final boolean enabled,
                        final int priority, final int timeout) {
        this.offnetNumber = offnetNumber;
        this.label = label;
        this.enabled = enabled;
        this.priority = priority;
        this.timeout = timeout;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getOffnetNumber() {
        return offnetNumber;
    }

    /** @return the number, as getOffnetNumber. */
    public String getNumber() {
        return offnetNumber;
    }

    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

    /** @return how long the number rings, in seconds. */
    public int getTimeout() {
        return timeout;
    }
}
