/*
 * Supplies one shared no-op Action1 usable for any element type.
 */
package com.dorvania.app.rx;

import android.support.annotation.NonNull;

import rx.functions.Action1;

public final class RxUtils {
    private RxUtils() {
        //No instances.
    }

    private static final Action1<Object> EMPTY_ACTION = o -> { /* do nothing */ };

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Action1<T> emptyAction() {
        // The single instance serves every type, since the action ignores its argument.
        return (Action1<T>) EMPTY_ACTION;
    }
}
