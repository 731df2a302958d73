package com.dorvania.app.dagger;

import android.support.annotation.NonNull;

/**
 * Implemented by the application and the activities that own a Dagger component.
 */
public interface HasComponent<T> {
    @NonNull
    T getComponent();
}
