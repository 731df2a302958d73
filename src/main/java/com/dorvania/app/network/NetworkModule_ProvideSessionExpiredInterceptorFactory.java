/*
 * Supplies a SessionExpiredInterceptor to the Dagger graph by calling the static
 * NetworkModule.provideSessionExpiredInterceptor with a scheduler taken from the injected
 * provider. The module method runs again on every get(), so each call builds a new interceptor
 * instead of reusing one.
 */
package com.dorvania.app.network;

import com.dorvania.app.rx.RxScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSessionExpiredInterceptorFactory implements Factory<SessionExpiredInterceptor> {
  private final Provider<RxScheduler> rxSchedulerProvider;

  public NetworkModule_ProvideSessionExpiredInterceptorFactory(Provider<RxScheduler> rxSchedulerProvider) {  
    assert rxSchedulerProvider != null;
    this.rxSchedulerProvider = rxSchedulerProvider;
  }

  @Override
  public SessionExpiredInterceptor get() {  
    // A null from the module method becomes a NullPointerException carrying this message, instead
    // of being handed to the graph.
    return Preconditions.checkNotNull(
        NetworkModule.provideSessionExpiredInterceptor(rxSchedulerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionExpiredInterceptor> create(Provider<RxScheduler> rxSchedulerProvider) {  
    return new NetworkModule_ProvideSessionExpiredInterceptorFactory(rxSchedulerProvider);
  }
}
