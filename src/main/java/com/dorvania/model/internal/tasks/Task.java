package com.dorvania.model.internal.tasks;

import android.support.annotation.Nullable;

/**
 * Base of every model task: a Runnable the TaskDispatcher queues, or a TaskGroup runs in line on
 * its own thread. run() leaves its outcome on the task through setResult or setError. A tag groups
 * tasks so that TaskDispatcher.cancel can cancel the queued ones; a cancelled task checks
 * isCancelled itself.
 */
public abstract class Task<T> implements Runnable {

    private String tag;
    private volatile boolean cancelled;
    private volatile T result;
    private volatile Exception error;

    @Nullable
    public String getTag() {
        return tag;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Nullable
    public T getResult() {
        return result;
    }

    protected void setResult(@Nullable T result) {
        this.result = result;
    }

    /**
     * Null until run() reports an error.
     */
    @Nullable
    public Exception getError() {
        return error;
    }

    protected void setError(@Nullable Exception error) {
        this.error = error;
    }
}
