package com.dorvania.app.dagger;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;

/**
 * Finds the component of the activity behind a Context, such as a view's context.
 */
public final class ComponentFinder {

    private ComponentFinder() {
    }

    /**
     * Walks the ContextWrapper chain until it reaches a HasComponent, and returns its component
     * cast to the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> T findActivityComponent(@NonNull Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof HasComponent) {
                return (T) ((HasComponent<?>) current).getComponent();
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        throw new IllegalStateException("No component found for " + context);
    }
}
