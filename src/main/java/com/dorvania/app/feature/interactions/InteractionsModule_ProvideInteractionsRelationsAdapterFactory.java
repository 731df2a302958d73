/*
 * Adapts the instance provision InteractionsModule.provideInteractionsRelationsAdapter to a
 * Provider. The module instance is kept because the provision reads the ids, text and counts
 * stored in it. Each get resolves the API and user settings providers and builds a new adapter,
 * and a null result is rejected with NullPointerException.
 */
package com.dorvania.app.feature.interactions;

import com.dorvania.app.feature.interactions.api.InteractionsApi;
import com.dorvania.app.feature.interactions.api.InteractionsRelationsAdapter;
import com.dorvania.app.user.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InteractionsModule_ProvideInteractionsRelationsAdapterFactory
    implements Factory<InteractionsRelationsAdapter> {
  /**
   * Must be the same module the activity built, so the adapter receives that screen's group and
   * option.
   */
  private final InteractionsModule module;

  private final Provider<InteractionsApi> interactionsApiProvider;

  private final Provider<UserSettings> userSettingsProvider;

  public InteractionsModule_ProvideInteractionsRelationsAdapterFactory(
      InteractionsModule module,
      Provider<InteractionsApi> interactionsApiProvider,
      Provider<UserSettings> userSettingsProvider) {
    assert module != null;
    this.module = module;
    assert interactionsApiProvider != null;
    this.interactionsApiProvider = interactionsApiProvider;
    assert userSettingsProvider != null;
    this.userSettingsProvider = userSettingsProvider;
  }

  @Override
  public InteractionsRelationsAdapter get() {
    // The API provider is resolved first. In the component it is DoubleCheck-wrapped, so the first
    // call here also creates the Retrofit service.
    return Preconditions.checkNotNull(
        module.provideInteractionsRelationsAdapter(
            interactionsApiProvider.get(), userSettingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Called once in the component's initialize, which then wraps the result in DoubleCheck.
   */
  public static Factory<InteractionsRelationsAdapter> create(
      InteractionsModule module,
      Provider<InteractionsApi> interactionsApiProvider,
      Provider<UserSettings> userSettingsProvider) {
    return new InteractionsModule_ProvideInteractionsRelationsAdapterFactory(
        module, interactionsApiProvider, userSettingsProvider);
  }
}
