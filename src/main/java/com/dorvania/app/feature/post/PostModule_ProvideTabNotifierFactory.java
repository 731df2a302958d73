/*
 * Supplies the HomeTabNotifier through the static provideTabNotifier. With no dependencies, one
 * enum constant serves as the factory.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.HomeTabNotifier;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum PostModule_ProvideTabNotifierFactory implements Factory<HomeTabNotifier> {
    INSTANCE;

    @Override
    public HomeTabNotifier get() {
        // Each get builds a new notifier whose streams never emit.
        return Preconditions.checkNotNull(PostModule.provideTabNotifier(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<HomeTabNotifier> create() {
        return INSTANCE;
    }
}
