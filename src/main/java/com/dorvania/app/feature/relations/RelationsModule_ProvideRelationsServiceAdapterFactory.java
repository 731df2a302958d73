/*
 * Dagger factory for RelationsService: get() fetches the adapter, API, user settings and scheduler
 * from four providers and forwards them, in that order, to
 * RelationsModule.provideRelationsServiceAdapter. A null from that method becomes a
 * NullPointerException with a fixed message instead of being returned.
 */
package com.dorvania.app.feature.relations;

import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.relations.api.RelationsService;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RelationsModule_ProvideRelationsServiceAdapterFactory
    implements Factory<RelationsService> {
  private final Provider<RelationsServiceAdapter> serviceAdapterProvider;

  private final Provider<RelationsApi> apiProvider;

  private final Provider<UserSettings> userSettingsProvider;

  private final Provider<RxScheduler> schedulerProvider;

  public RelationsModule_ProvideRelationsServiceAdapterFactory(
      Provider<RelationsServiceAdapter> serviceAdapterProvider,
      Provider<RelationsApi> apiProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<RxScheduler> schedulerProvider) {
    // Assertions are off by default on the JVM, so without them a null provider passes here and
    // only fails when get() dereferences it.
    assert serviceAdapterProvider != null;
    this.serviceAdapterProvider = serviceAdapterProvider;
    assert apiProvider != null;
    this.apiProvider = apiProvider;
    assert userSettingsProvider != null;
    this.userSettingsProvider = userSettingsProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public RelationsService get() {
    // Each call asks every provider anew, so the service is rebuilt on each get(); the argument
    // order must match the module method's parameter list.
    return Preconditions.checkNotNull(
        RelationsModule.provideRelationsServiceAdapter(
            serviceAdapterProvider.get(),
            apiProvider.get(),
            userSettingsProvider.get(),
            schedulerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used in place of the constructor; it adds no checks of its own.
   */
  public static Factory<RelationsService> create(
      Provider<RelationsServiceAdapter> serviceAdapterProvider,
      Provider<RelationsApi> apiProvider,
      Provider<UserSettings> userSettingsProvider,
      Provider<RxScheduler> schedulerProvider) {
    return new RelationsModule_ProvideRelationsServiceAdapterFactory(
        serviceAdapterProvider, apiProvider, userSettingsProvider, schedulerProvider);
  }
}
