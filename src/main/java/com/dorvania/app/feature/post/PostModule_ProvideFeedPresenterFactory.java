/*
 * Builds the shared FeedPresenter for the post screen. It gathers all ten dependencies from their
 * providers on each get call and hands them to the held module's provideFeedPresenter. The module
 * call adds the upload service and the fixed -1 itself, so neither has a provider here. create is
 * a static shortcut to the constructor with the same argument order, and a null result from the
 * module is rejected with a NullPointerException.
 */
package com.dorvania.app.feature.post;

import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.feed.ui.FeedNavigator;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import rx.Observable;

public final class PostModule_ProvideFeedPresenterFactory implements Factory<FeedPresenter> {
    /**
     * The module is held so that the instance method provideFeedPresenter can be called on it.
     */
    private final PostModule module;
    private final Provider<FeedService> serviceProvider;
    private final Provider<FeedNavigator> flowProvider;
    private final Provider<UserSettings> userSettingsProvider;
    private final Provider<HomeTabNotifier> tabNotifierProvider;
    private final Provider<FeedStateCache> feedStateCacheProvider;
    /**
     * Supplies the activity lifecycle stream the presenter reacts to, as bound elsewhere in the
     * graph.
     */
    private final Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider;
    private final Provider<String> channelProvider;
    private final Provider<RxScheduler> schedulerProvider;
    private final Provider<Connectivity> connectivityProvider;
    private final Provider<Analytics> analyticsProvider;

    public PostModule_ProvideFeedPresenterFactory(
            PostModule module,
            Provider<FeedService> serviceProvider,
            Provider<FeedNavigator> flowProvider,
            Provider<UserSettings> userSettingsProvider,
            Provider<HomeTabNotifier> tabNotifierProvider,
            Provider<FeedStateCache> feedStateCacheProvider,
            Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
            Provider<String> channelProvider,
            Provider<RxScheduler> schedulerProvider,
            Provider<Connectivity> connectivityProvider,
            Provider<Analytics> analyticsProvider) {
        // Each assert guards one constructor argument, and only when assertions are enabled. With
        // assertions off, a null provider fails at its first get call instead.
        assert module != null;
        this.module = module;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
        assert flowProvider != null;
        this.flowProvider = flowProvider;
        assert userSettingsProvider != null;
        this.userSettingsProvider = userSettingsProvider;
        assert tabNotifierProvider != null;
        this.tabNotifierProvider = tabNotifierProvider;
        assert feedStateCacheProvider != null;
        this.feedStateCacheProvider = feedStateCacheProvider;
        assert activityLifecycleEventObservableProvider != null;
        this.activityLifecycleEventObservableProvider = activityLifecycleEventObservableProvider;
        assert channelProvider != null;
        this.channelProvider = channelProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert connectivityProvider != null;
        this.connectivityProvider = connectivityProvider;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public FeedPresenter get() {
        // Providers are queried once per call, in exactly the order of provideFeedPresenter's
        // parameters. Reordering these arguments would hand the wrong dependency to the presenter,
        // or break compilation where the types differ. No dependency is cached between calls, so
        // each get yields a new presenter built over whatever the providers return.
        return Preconditions.checkNotNull(
                module.provideFeedPresenter(
                        serviceProvider.get(),
                        flowProvider.get(),
                        userSettingsProvider.get(),
                        tabNotifierProvider.get(),
                        feedStateCacheProvider.get(),
                        activityLifecycleEventObservableProvider.get(),
                        channelProvider.get(),
                        schedulerProvider.get(),
                        connectivityProvider.get(),
                        analyticsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Takes the same arguments in the same order as the constructor and returns a new factory. It
     * does no validation beyond the constructor's asserts.
     */
    public static Factory<FeedPresenter> create(
            PostModule module,
            Provider<FeedService> serviceProvider,
            Provider<FeedNavigator> flowProvider,
            Provider<UserSettings> userSettingsProvider,
            Provider<HomeTabNotifier> tabNotifierProvider,
            Provider<FeedStateCache> feedStateCacheProvider,
            Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
            Provider<String> channelProvider,
            Provider<RxScheduler> schedulerProvider,
            Provider<Connectivity> connectivityProvider,
            Provider<Analytics> analyticsProvider) {
        return new PostModule_ProvideFeedPresenterFactory(
                module,
                serviceProvider,
                flowProvider,
                userSettingsProvider,
                tabNotifierProvider,
                feedStateCacheProvider,
                activityLifecycleEventObservableProvider,
                channelProvider,
                schedulerProvider,
                connectivityProvider,
                analyticsProvider);
    }
}
