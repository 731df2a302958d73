/*
 * Supplies Host by calling provideHost on the held NetworkModule on every get(), with no caching.
 * A null result is rejected by checkNotNull. create() returns a new factory on each call.
 */
package com.dorvania.app.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideHostFactory implements Factory<Host> {
  private final NetworkModule module;

  public NetworkModule_ProvideHostFactory(NetworkModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Host get() {
    return Preconditions.checkNotNull(
        module.provideHost(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Host> create(NetworkModule module) {
    return new NetworkModule_ProvideHostFactory(module);
  }
}
