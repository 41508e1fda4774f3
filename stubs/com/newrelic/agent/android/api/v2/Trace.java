// Stand-in for the outside monitoring agent library: a timed unit of work handed to TraceFieldInterface.
package com.newrelic.agent.android.api.v2;

/**
 * The agent's trace type, named only by TraceFieldInterface's signature: with no agent present,
 * no trace is ever made, so it carries nothing.
 */
public class Trace {
}
