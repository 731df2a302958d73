/*
 * Creates the YublWebSocket from a Host and an AccessTokenInterceptor, each fetched from its
 * provider, and leaves construction to the module's static provideYublWebSocket method. The
 * constructor's asserts only fire when Java assertions are enabled, so otherwise a null provider
 * goes unnoticed until get() dereferences it.
 */
package com.dorvania.app;

import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.network.AccessTokenInterceptor;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideYublWebSocketFactory
    implements Factory<YublWebSocket> {
  private final Provider<Host> hostProvider;

  private final Provider<AccessTokenInterceptor> accessTokenInterceptorProvider;

  public ApplicationModule_ProvideYublWebSocketFactory(
      Provider<Host> hostProvider, Provider<AccessTokenInterceptor> accessTokenInterceptorProvider) {
    assert hostProvider != null;
    this.hostProvider = hostProvider;
    assert accessTokenInterceptorProvider != null;
    this.accessTokenInterceptorProvider = accessTokenInterceptorProvider;
  }

  @Override
  public YublWebSocket get() {
    // The Host is read before the interceptor, and both are fetched again on every call, so a
    // change in what either provider returns shows up on the next get().
    return Preconditions.checkNotNull(
        ApplicationModule.provideYublWebSocket(hostProvider.get(), accessTokenInterceptorProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<YublWebSocket> create(
      Provider<Host> hostProvider, Provider<AccessTokenInterceptor> accessTokenInterceptorProvider) {
    return new ApplicationModule_ProvideYublWebSocketFactory(hostProvider, accessTokenInterceptorProvider);
  }
}
