package com.dorvania.app.toolbox;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collection;
import java.util.List;

/**
 * Static helpers for collections; the constructor throws, so it cannot be instantiated.
 */
public class CollectionUtils {

    private CollectionUtils() {
        throw new IllegalStateException("Non instantiable");
    }

    /**
     * True for null as well as for a collection with no items.
     */
    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Appends each item of source that target does not already contain, in source order. Items
     * are compared with equals, so a repeated item within source is added once.
     */
    public static <T> void addAllIgnoreDuplicates(@NonNull List<T> target, @Nullable Collection<? extends T> source) {
        if (source != null) {
            for (T item : source) {
                if (!target.contains(item)) {
                    target.add(item);
                }
            }
        }
    }
}
