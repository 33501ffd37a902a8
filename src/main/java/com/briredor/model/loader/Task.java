/*
 * Base for background jobs: execute clears the cancel flag, runs onPreExecute on the calling
 * thread and submits the task to a shared executor, which calls run; subclasses report through
 * onResult or onError.
 */
package com.briredor.model.loader;

import com.crashlytics.android.Crashlytics;

import java.util.concurrent.RejectedExecutionException;

public abstract class Task<T> implements Runnable {

    private volatile boolean isCancelled;

    public void execute() {
        isCancelled = false;
        onPreExecute();
        try {
            ExecutorHolder.get().getExecutor().execute(this);
        } catch (RejectedExecutionException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    protected boolean isCancelled() {
        return isCancelled;
    }

    protected void onPreExecute() {}

    protected void onError(Exception ex) {
        ex.printStackTrace();
    }

    protected abstract void onResult(T result);

    protected void onMessage(String message) {}

    public void cancel() {
        isCancelled = true;
    }
}
