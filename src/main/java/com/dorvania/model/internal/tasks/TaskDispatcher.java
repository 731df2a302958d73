/*
 * Runs tasks on a fixed-size thread pool and can drop queued tasks by tag.
 */
package com.dorvania.model.internal.tasks;

import android.support.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Execute task on default thread pool executor.
 */
public class TaskDispatcher {

    private static final int MAX_THREADS_PER_CPU = 3;

    private final ThreadPoolExecutor executor;

    public TaskDispatcher() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // Uses three threads per CPU, so four processors give a pool of 12.
        int maxThread = MAX_THREADS_PER_CPU * cpuCount;
        // Core and maximum size are equal and the queue is unbounded, so extra tasks wait in the
        // queue rather than adding threads.
        executor = new ThreadPoolExecutor(maxThread, maxThread, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory());
    }

    public void submit(@NonNull Task task) {
        executor.execute(task);
    }

    public void cancel(@NonNull String tag) {
        // Only tasks still queued are removed and cancelled; running tasks are left alone. The
        // cast holds because submit accepts only Task.
        Iterator<Runnable> it = executor.getQueue().iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (tag.equals(task.getTag())) {
                it.remove();
                task.cancel();
            }
        }
    }
}
