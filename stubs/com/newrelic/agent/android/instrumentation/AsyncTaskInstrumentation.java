// Stand-in for the outside monitoring agent library: its wrapper around AsyncTask.execute.
package com.newrelic.agent.android.instrumentation;

import android.os.AsyncTask;

/**
 * Runs the task exactly as AsyncTask.execute would. No tracing is recorded here.
 */
public class AsyncTaskInstrumentation {

    private AsyncTaskInstrumentation() {
    }

    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> execute(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.execute(params);
    }
}
