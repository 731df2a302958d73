/*
 * Dagger factory that builds a RecyclePool from a logger obtained through its provider, delegating
 * to the static ApplicationModule.provideRecyclePool.
 */
package com.dorvania.app;

import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.recycler.RecyclePool;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRecyclePoolFactory implements Factory<RecyclePool> {
  private final Provider<Logger> loggerProvider;

  public ApplicationModule_ProvideRecyclePoolFactory(Provider<Logger> loggerProvider) {  
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public RecyclePool get() {  
    // Each call resolves the logger again and makes a new YublRecyclePool. A null result is
    // rejected with NullPointerException.
    return Preconditions.checkNotNull(
        ApplicationModule.provideRecyclePool(loggerProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RecyclePool> create(Provider<Logger> loggerProvider) {  
    return new ApplicationModule_ProvideRecyclePoolFactory(loggerProvider);
  }
}
