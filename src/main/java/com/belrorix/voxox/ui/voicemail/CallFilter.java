/*
 * A holder for the Kind enum only; the private constructor blocks instances.
 */
package com.belrorix.voxox.ui.voicemail;

/**
 * What the calls screen can show.
 */
public final class CallFilter {

    private CallFilter() {
    }

    /**
     * The kinds of rows the calls screen offers. ALL is every call, voicemail and recorded call.
     */
    public enum Kind {
        /**
         * CallsFragment indexes values() by spinner position, so this order must match the
         * spinner's array.
         */
        ALL,
        MISSED,
        VOICEMAIL,
        RECORDED
    }
}
