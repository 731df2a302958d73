/*
 * Dagger factory for the access-token interceptor. The module method takes no inputs, so a single
 * enum constant serves as the factory and create() returns it.
 */
package com.dorvania.app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public enum NetworkModule_ProvideAccessTokenInterceptorFactory
        implements Factory<AccessTokenInterceptor> {
    INSTANCE;

    /**
     * Calls the module method on every get and does not cache the result; checkNotNull throws if
     * the module returns null.
     */
    @Override public AccessTokenInterceptor get() {
        return Preconditions.checkNotNull(
                NetworkModule.provideAccessTokenInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AccessTokenInterceptor> create() {
        return INSTANCE;
    }
}
