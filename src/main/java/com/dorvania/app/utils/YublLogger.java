/*
 * Implements Logger with empty methods, so every debug and error call, throwable included, is
 * silently discarded.
 */
package com.dorvania.app.utils;

import android.support.annotation.NonNull;

public class YublLogger implements Logger {
    @Override
    public void debug(@NonNull String tag, @NonNull String msg) {
    }

    @Override
    public void error(@NonNull String tag, @NonNull String msg) {
    }

    @Override
    public void error(@NonNull String tag, @NonNull String msg, @NonNull final Throwable throwable) {
    }
}
