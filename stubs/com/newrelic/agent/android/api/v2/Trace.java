// Stand-in for the outside monitoring agent library: a timed unit of work handed to TraceFieldInterface.
package com.newrelic.agent.android.api.v2;

/**
 * A named span of work and the time it began.
 */
public class Trace {

    private final String name;
    private final long startTime;

    public Trace(String name) {
        this.name = name;
        this.startTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }
}
