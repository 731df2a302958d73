package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import rx.Scheduler;

/**
 * Helper class to provide the different schedulers.
 */
public interface RxScheduler {
    /**
     * Scheduler for work that must touch the views.
     */
    @NonNull
    Scheduler ui();

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler computation();

    @NonNull
    Scheduler immediate();
}
