// Stand-in for the outside monitoring agent library: the interface its build plugin adds to traced fragments and activities.
package com.newrelic.agent.android.api.v2;

/**
 * Lets the agent hand a class the trace it runs under. The default keeps nothing, since no agent
 * is present to create traces.
 */
public interface TraceFieldInterface {

    /**
     * The agent's own interface declares this method without a body, so every class implementing
     * it must supply one; this stub adds a default that does nothing.
     */
    default void _nr_setTrace(Trace trace) {
    }
}
