/*
 * Dagger members injector that fills InteractionsView's presenter field with a value newly read
 * from its provider on each call.
 */
package com.dorvania.app.feature.interactions.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InteractionsView_MembersInjector implements MembersInjector<InteractionsView> {
  private final Provider<InteractionsPresenter> presenterProvider;

  public InteractionsView_MembersInjector(Provider<InteractionsPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<InteractionsView> create(
      Provider<InteractionsPresenter> presenterProvider) {
    return new InteractionsView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(InteractionsView instance) {
    // A null target is rejected with a message. The static injectPresenter below dereferences its
    // instance without this check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static form that sets the one field directly, reading the provider on each call.
   */
  public static void injectPresenter(InteractionsView instance,
      Provider<InteractionsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
