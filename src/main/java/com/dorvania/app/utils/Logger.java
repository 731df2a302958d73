/*
 * Logging contract: debug and error messages by tag, with an error form that also takes a
 * Throwable.
 */
package com.dorvania.app.utils;

import android.support.annotation.NonNull;

public interface Logger {
    void debug(@NonNull String tag, @NonNull String msg);

    void error(@NonNull String tag, @NonNull String msg);

    void error(@NonNull String tag, @NonNull String msg, @NonNull Throwable throwable);
}
