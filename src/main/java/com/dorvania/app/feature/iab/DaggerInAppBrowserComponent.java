/*
 * Builds the object graph of InAppBrowserComponent. Connectivity and analytics are fetched from
 * the application component on each request. They feed a presenter factory, and that factory feeds
 * the members injector that inject() runs on a fragment. initialize wires the providers once, in
 * dependency order, so each provider exists before the one that captures it.
 */
package com.dorvania.app.feature.iab;

import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.iab.ui.InAppBrowserFragment;
import com.dorvania.app.feature.iab.ui.InAppBrowserFragment_MembersInjector;
import com.dorvania.app.feature.iab.ui.InAppBrowserPresenter;
import com.dorvania.app.feature.iab.ui.InAppBrowserPresenter_Factory;
import com.dorvania.app.network.Connectivity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Object graph for one in-app browser activity, created only through Builder, which insists on
 * the application component.
 */
public final class DaggerInAppBrowserComponent implements InAppBrowserComponent {
  private Provider<Connectivity> getConnectivityProvider;

  private Provider<Analytics> getAnalyticsProvider;

  private Provider<InAppBrowserPresenter> inAppBrowserPresenterProvider;

  private MembersInjector<InAppBrowserFragment> inAppBrowserFragmentMembersInjector;

  private DaggerInAppBrowserComponent(Builder builder) {
    // Only Builder.build calls this private constructor, and it passes itself, so builder is not
    // null here.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // Each get() asks the application component again. A null answer throws, with the message
    // below, instead of reaching the presenter.
    this.getConnectivityProvider = new Factory<Connectivity>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Connectivity get() {
        return Preconditions.checkNotNull(
            applicationComponent.getConnectivity(), "Cannot return null from a non-@Nullable component method");
      }
    };
    this.getAnalyticsProvider = new Factory<Analytics>() {
      private final ApplicationComponent applicationComponent = builder.applicationComponent;

      @Override
      public Analytics get() {
        return Preconditions.checkNotNull(
            applicationComponent.getAnalytics(), "Cannot return null from a non-@Nullable component method");
      }
    };
    // Unscoped, so every fragment injection gets a new presenter.
    this.inAppBrowserPresenterProvider = InAppBrowserPresenter_Factory.create(MembersInjectors.<InAppBrowserPresenter>noOp(), getConnectivityProvider, getAnalyticsProvider);
    // This must follow the presenter provider, which it captures. On injection it sets the
    // fragment's presenter field from that provider.
    this.inAppBrowserFragmentMembersInjector = InAppBrowserFragment_MembersInjector.create(inAppBrowserPresenterProvider);
  }

  @Override
  public void inject(InAppBrowserFragment fragment) {
    // Sets the fragment's @Inject presenter field, which the fragment then uses from
    // onActivityCreated on.
    inAppBrowserFragmentMembersInjector.injectMembers(fragment);
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public InAppBrowserComponent build() {
      // Calling build() without applicationComponent(...) fails here, and the error names the
      // missing type.
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerInAppBrowserComponent(this);
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A null argument throws at once, not later at build().
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
