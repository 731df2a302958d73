/*
 * Supplies a RelationsServiceAdapter for dependency injection. Each get() call takes an
 * InteractionsRelationsAdapter from the injected provider, passes it through
 * InteractionsModule.provideRelationsServiceAdapter and rejects a null result.
 */
package com.dorvania.app.feature.interactions;

import com.dorvania.app.feature.interactions.api.InteractionsRelationsAdapter;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractionsModule_ProvideRelationsServiceAdapterFactory implements Factory<RelationsServiceAdapter> {
  private final Provider<InteractionsRelationsAdapter> interactionsRelationsAdapterProvider;

  public InteractionsModule_ProvideRelationsServiceAdapterFactory(Provider<InteractionsRelationsAdapter> interactionsRelationsAdapterProvider) {
    // The assert runs only when assertions are enabled, so a null provider otherwise gets through
    // here and fails later in get().
    assert interactionsRelationsAdapterProvider != null;
    this.interactionsRelationsAdapterProvider = interactionsRelationsAdapterProvider;
  }

  @Override
  public RelationsServiceAdapter get() {
    // The provider is asked again on every call, so whether callers share one adapter depends on
    // that provider's scoping. A null result throws a NullPointerException carrying the message
    // below.
    return Preconditions.checkNotNull(
        InteractionsModule.provideRelationsServiceAdapter(interactionsRelationsAdapterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RelationsServiceAdapter> create(Provider<InteractionsRelationsAdapter> interactionsRelationsAdapterProvider) {
    return new InteractionsModule_ProvideRelationsServiceAdapterFactory(interactionsRelationsAdapterProvider);
  }
}
