/*
 * Dagger factory for the yubl screen's presenter. It holds a members injector and thirteen
 * providers for the presenter's constructor arguments. Each get() calls every provider once,
 * builds a new presenter from the results, then runs member injection on it and returns it.
 * Whether two presenters share a dependency depends on how that provider's binding is scoped.
 * create builds the same factory as the constructor, taking the same arguments in the same order.
 */
package com.dorvania.app.feature.yubl.ui;

import android.content.Context;

import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.assetmanager.AssetManager;
import com.dorvania.app.feature.sound.SoundPlayer;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.yubl.YublElementFactory;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

/**
 * The fields keep the providers, not the objects they provide, so nothing is fetched until get()
 * runs.
 */
public final class YublPresenter_Factory implements Factory<YublPresenter> {
  private final MembersInjector<YublPresenter> yublPresenterMembersInjector;

  private final Provider<YublElementApi> elementApiProvider;

  private final Provider<Context> contextProvider;

  private final Provider<YublWebSocket> webSocketProvider;

  private final Provider<YublViewNavigation> navigationProvider;

  private final Provider<YublElementFactory> yublElementFactoryProvider;

  private final Provider<RxActivityPermissions> permissionsProvider;

  /**
   * A Dagger Provider that wraps the location library's ReactiveLocationProvider; get() yields the
   * location provider itself.
   */
  private final Provider<ReactiveLocationProvider> reactiveLocationProvider;

  private final Provider<AssetManager> assetManagerProvider;

  private final Provider<SoundPlayer> soundPlayerProvider;

  private final Provider<StateCache> stateCacheProvider;

  private final Provider<Logger> loggerProvider;

  private final Provider<RxScheduler> schedulerProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Takes the members injector first, then one provider per presenter constructor parameter, in
   * the constructor's parameter order.
   */
  public YublPresenter_Factory(
      MembersInjector<YublPresenter> yublPresenterMembersInjector,
      Provider<YublElementApi> elementApiProvider,
      Provider<Context> contextProvider,
      Provider<YublWebSocket> webSocketProvider,
      Provider<YublViewNavigation> navigationProvider,
      Provider<YublElementFactory> yublElementFactoryProvider,
      Provider<RxActivityPermissions> permissionsProvider,
      Provider<ReactiveLocationProvider> reactiveLocationProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<SoundPlayer> soundPlayerProvider,
      Provider<StateCache> stateCacheProvider,
      Provider<Logger> loggerProvider,
      Provider<RxScheduler> schedulerProvider,
      Provider<Analytics> analyticsProvider) {
    // The asserts run only when assertions are enabled; otherwise a null provider fails with
    // NullPointerException at its get() call.
    assert yublPresenterMembersInjector != null;
    this.yublPresenterMembersInjector = yublPresenterMembersInjector;
    assert elementApiProvider != null;
    this.elementApiProvider = elementApiProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert webSocketProvider != null;
    this.webSocketProvider = webSocketProvider;
    assert navigationProvider != null;
    this.navigationProvider = navigationProvider;
    assert yublElementFactoryProvider != null;
    this.yublElementFactoryProvider = yublElementFactoryProvider;
    assert permissionsProvider != null;
    this.permissionsProvider = permissionsProvider;
    assert reactiveLocationProvider != null;
    this.reactiveLocationProvider = reactiveLocationProvider;
    assert assetManagerProvider != null;
    this.assetManagerProvider = assetManagerProvider;
    assert soundPlayerProvider != null;
    this.soundPlayerProvider = soundPlayerProvider;
    assert stateCacheProvider != null;
    this.stateCacheProvider = stateCacheProvider;
    assert loggerProvider != null;
    this.loggerProvider = loggerProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public YublPresenter get() {
    // The thirteen get() results are passed in exactly the presenter constructor's parameter
    // order, so adding, removing or reordering a dependency means changing this list, the fields,
    // the constructor and create together. Member injection runs only after the constructor
    // returns, so the constructor cannot use member-injected values.
    return MembersInjectors.injectMembers(
        yublPresenterMembersInjector,
        new YublPresenter(
            elementApiProvider.get(),
            contextProvider.get(),
            webSocketProvider.get(),
            navigationProvider.get(),
            yublElementFactoryProvider.get(),
            permissionsProvider.get(),
            reactiveLocationProvider.get(),
            assetManagerProvider.get(),
            soundPlayerProvider.get(),
            stateCacheProvider.get(),
            loggerProvider.get(),
            schedulerProvider.get(),
            analyticsProvider.get()));
  }

  /**
   * Only forwards to the constructor; keeping both signatures identical avoids swapping two
   * providers of compatible types.
   */
  public static Factory<YublPresenter> create(
      MembersInjector<YublPresenter> yublPresenterMembersInjector,
      Provider<YublElementApi> elementApiProvider,
      Provider<Context> contextProvider,
      Provider<YublWebSocket> webSocketProvider,
      Provider<YublViewNavigation> navigationProvider,
      Provider<YublElementFactory> yublElementFactoryProvider,
      Provider<RxActivityPermissions> permissionsProvider,
      Provider<ReactiveLocationProvider> reactiveLocationProvider,
      Provider<AssetManager> assetManagerProvider,
      Provider<SoundPlayer> soundPlayerProvider,
      Provider<StateCache> stateCacheProvider,
      Provider<Logger> loggerProvider,
      Provider<RxScheduler> schedulerProvider,
      Provider<Analytics> analyticsProvider) {
    return new YublPresenter_Factory(
        yublPresenterMembersInjector,
        elementApiProvider,
        contextProvider,
        webSocketProvider,
        navigationProvider,
        yublElementFactoryProvider,
        permissionsProvider,
        reactiveLocationProvider,
        assetManagerProvider,
        soundPlayerProvider,
        stateCacheProvider,
        loggerProvider,
        schedulerProvider,
        analyticsProvider);
  }
}
