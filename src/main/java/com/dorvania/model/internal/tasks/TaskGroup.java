package com.dorvania.model.internal.tasks;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Execute task sequentially on the current thread; each callback decides the next task.
 */
public abstract class TaskGroup extends Task<Boolean> {

    /**
     * Runs the tasks on the calling thread. Success turns false only when a task throws; a task
     * that reports an error through getError() leaves it true.
     */
    @Override
    public void run() {
        boolean success = true;
        Task task = getFirstTask();
        while (task != null) {
            try {
                task.run();
                Exception error = task.getError();
                if (error == null) {
                    task = onTaskCompleted(task);
                } else {
                    task = onTaskError(task, error);
                }
            } catch (Exception error) {
                success = false;
                // If the callback returns the same task, that task runs again. The loop ends only
                // when a callback returns null.
                task = onTaskError(task, error);
            }
        }
        setResult(success);
    }

    /**
     * Get first task to run.
     * @return First task to run or null if none.
     */
    @Nullable
    protected abstract Task getFirstTask();

    /**
     * Called on current task completed successfully.
     * @return Next task to run or null if done.
     */
    @Nullable
    protected abstract Task onTaskCompleted(@NonNull Task last);

    /**
     * Called on current task terminated in error.
     * @return Next task to run or null if done.
     */
    @Nullable
    protected abstract Task onTaskError(@NonNull Task last, Exception error);
}
