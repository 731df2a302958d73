/*
 * Fills the dependency fields of a FeedView from seventeen Dagger Providers. The providers are
 * fixed once at construction. injectMembers then calls get() on each one and writes the result
 * straight into the view's fields, so those fields cannot be private and must be reachable from
 * this package. Every field receives a resolved instance except yublPresenterProvider, which
 * receives the Provider itself, so the view calls get() on it later. The static inject methods
 * repeat a single assignment each, for callers that set one field at a time.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.api.YublElementApi;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.feature.yubl.ui.YublViewNavigation;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxActivityPermissions;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.toolbox.UploadService;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.yubl.YublElementFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;

/**
 * Holds no state beyond the providers, so one instance can inject any number of FeedView objects.
 */
public final class FeedView_MembersInjector implements MembersInjector<FeedView> {
    private final Provider<FeedAdapter> adapterProvider;
    private final Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider;
    private final Provider<FeedStateCache> feedStateCacheProvider;
    private final Provider<Logger> loggerProvider;
    private final Provider<RxActivityPermissions> permissionsProvider;
    private final Provider<FeedPresenter> presenterProvider;
    private final Provider<ReactiveLocationProvider> reactiveLocationProvider;
    private final Provider<RxScheduler> schedulerProvider;
    private final Provider<HomeTabNotifier> tabNotifierProvider;
    private final Provider<UploadService> uploadServiceProvider;
    private final Provider<UserSettings> userSettingsProvider;
    private final Provider<VideoProvider> videoProvider;
    private final Provider<YublElementApi> yublElementApiProvider;
    private final Provider<YublElementFactory> yublElementFactoryProvider;
    /**
     * Kept as a Provider and passed on unresolved; see injectMembers and
     * injectYublPresenterProvider.
     */
    private final Provider<YublPresenter> yublPresenterProvider;
    private final Provider<YublViewNavigation> yublViewNavigationProvider;
    private final Provider<YublWebSocket> yublWebSocketProvider;

    /**
     * Parameter order matches create and the assignment order in injectMembers, not the order the
     * fields are declared in; callers must pass providers in this order.
     */
    public FeedView_MembersInjector(
            Provider<FeedPresenter> presenterProvider,
            Provider<UserSettings> userSettingsProvider,
            Provider<YublElementApi> yublElementApiProvider,
            Provider<YublWebSocket> yublWebSocketProvider,
            Provider<Logger> loggerProvider,
            Provider<RxScheduler> schedulerProvider,
            Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider,
            Provider<YublElementFactory> yublElementFactoryProvider,
            Provider<YublViewNavigation> yublViewNavigationProvider,
            Provider<RxActivityPermissions> permissionsProvider,
            Provider<ReactiveLocationProvider> reactiveLocationProvider,
            Provider<YublPresenter> yublPresenterProvider,
            Provider<FeedAdapter> adapterProvider,
            Provider<FeedStateCache> feedStateCacheProvider,
            Provider<VideoProvider> videoProvider,
            Provider<HomeTabNotifier> tabNotifierProvider,
            Provider<UploadService> uploadServiceProvider) {
        // Java assert statements run only when assertions are enabled for the runtime. With them
        // off, a null provider is stored silently and fails only later, when injectMembers calls
        // get() on it.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
        assert userSettingsProvider != null;
        this.userSettingsProvider = userSettingsProvider;
        assert yublElementApiProvider != null;
        this.yublElementApiProvider = yublElementApiProvider;
        assert yublWebSocketProvider != null;
        this.yublWebSocketProvider = yublWebSocketProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
        assert activityLifecycleObservableProvider != null;
        this.activityLifecycleObservableProvider = activityLifecycleObservableProvider;
        assert yublElementFactoryProvider != null;
        this.yublElementFactoryProvider = yublElementFactoryProvider;
        assert yublViewNavigationProvider != null;
        this.yublViewNavigationProvider = yublViewNavigationProvider;
        assert permissionsProvider != null;
        this.permissionsProvider = permissionsProvider;
        assert reactiveLocationProvider != null;
        this.reactiveLocationProvider = reactiveLocationProvider;
        assert yublPresenterProvider != null;
        this.yublPresenterProvider = yublPresenterProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
        assert feedStateCacheProvider != null;
        this.feedStateCacheProvider = feedStateCacheProvider;
        assert videoProvider != null;
        this.videoProvider = videoProvider;
        assert tabNotifierProvider != null;
        this.tabNotifierProvider = tabNotifierProvider;
        assert uploadServiceProvider != null;
        this.uploadServiceProvider = uploadServiceProvider;
    }

    @Override
    public void injectMembers(FeedView feedView) {
        // The explicit check throws before any provider is touched, so no get() runs and no
        // instance is created for a null target.
        if (feedView == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider's get() is called once per injection, in this fixed order. A provider that
        // returns a new object on every get() therefore gives each injected view its own instance,
        // while a provider that returns one stored object shares it across views.
        feedView.presenter = this.presenterProvider.get();
        feedView.userSettings = this.userSettingsProvider.get();
        feedView.yublElementApi = this.yublElementApiProvider.get();
        feedView.yublWebSocket = this.yublWebSocketProvider.get();
        feedView.logger = this.loggerProvider.get();
        feedView.scheduler = this.schedulerProvider.get();
        // The Observable is resolved once here; the view keeps whichever Observable the provider
        // returned at injection time.
        feedView.activityLifecycleObservable = this.activityLifecycleObservableProvider.get();
        feedView.yublElementFactory = this.yublElementFactoryProvider.get();
        feedView.yublViewNavigation = this.yublViewNavigationProvider.get();
        feedView.permissions = this.permissionsProvider.get();
        feedView.reactiveLocationProvider = this.reactiveLocationProvider.get();
        // Stores the Provider itself rather than calling get(), so no YublPresenter exists until
        // the view asks for one, and each later get() follows the provider's own rules.
        feedView.yublPresenterProvider = this.yublPresenterProvider;
        feedView.adapter = this.adapterProvider.get();
        feedView.feedStateCache = this.feedStateCacheProvider.get();
        feedView.videoProvider = this.videoProvider.get();
        feedView.tabNotifier = this.tabNotifierProvider.get();
        feedView.uploadService = this.uploadServiceProvider.get();
    }

    /**
     * Static factory with the same parameter order as the constructor; it adds nothing beyond
     * creating the injector.
     */
    public static MembersInjector<FeedView> create(Provider<FeedPresenter> presenterProvider, Provider<UserSettings> userSettingsProvider, Provider<YublElementApi> yublElementApiProvider, Provider<YublWebSocket> yublWebSocketProvider, Provider<Logger> loggerProvider, Provider<RxScheduler> schedulerProvider, Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider, Provider<YublElementFactory> yublElementFactoryProvider, Provider<YublViewNavigation> yublViewNavigationProvider, Provider<RxActivityPermissions> permissionsProvider, Provider<ReactiveLocationProvider> reactiveLocationProvider, Provider<YublPresenter> yublPresenterProvider, Provider<FeedAdapter> adapterProvider, Provider<FeedStateCache> feedStateCacheProvider, Provider<VideoProvider> videoProvider, Provider<HomeTabNotifier> tabNotifierProvider, Provider<UploadService> uploadServiceProvider) {
        return new FeedView_MembersInjector(presenterProvider, userSettingsProvider, yublElementApiProvider, yublWebSocketProvider, loggerProvider, schedulerProvider, activityLifecycleObservableProvider, yublElementFactoryProvider, yublViewNavigationProvider, permissionsProvider, reactiveLocationProvider, yublPresenterProvider, adapterProvider, feedStateCacheProvider, videoProvider, tabNotifierProvider, uploadServiceProvider);
    }

    /**
     * Each static inject method sets exactly one field with the same get() call injectMembers
     * uses. None checks instance for null, so a null instance throws NullPointerException at the
     * field write instead of the labelled exception in injectMembers.
     */
    public static void injectPresenter(FeedView instance, Provider<FeedPresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }

    public static void injectUserSettings(FeedView instance, Provider<UserSettings> userSettingsProvider) {
        instance.userSettings = userSettingsProvider.get();
    }

    public static void injectYublElementApi(FeedView instance, Provider<YublElementApi> yublElementApiProvider) {
        instance.yublElementApi = yublElementApiProvider.get();
    }

    public static void injectYublWebSocket(FeedView instance, Provider<YublWebSocket> yublWebSocketProvider) {
        instance.yublWebSocket = yublWebSocketProvider.get();
    }

    public static void injectLogger(FeedView instance, Provider<Logger> loggerProvider) {
        instance.logger = loggerProvider.get();
    }

    public static void injectScheduler(FeedView instance, Provider<RxScheduler> schedulerProvider) {
        instance.scheduler = schedulerProvider.get();
    }

    public static void injectActivityLifecycleObservable(FeedView instance, Provider<Observable<ActivityLifecycleEvent>> activityLifecycleObservableProvider) {
        instance.activityLifecycleObservable = activityLifecycleObservableProvider.get();
    }

    public static void injectYublElementFactory(FeedView instance, Provider<YublElementFactory> yublElementFactoryProvider) {
        instance.yublElementFactory = yublElementFactoryProvider.get();
    }

    public static void injectYublViewNavigation(FeedView instance, Provider<YublViewNavigation> yublViewNavigationProvider) {
        instance.yublViewNavigation = yublViewNavigationProvider.get();
    }

    public static void injectPermissions(FeedView instance, Provider<RxActivityPermissions> permissionsProvider) {
        instance.permissions = permissionsProvider.get();
    }

    /**
     * Despite its name, the parameter is a Provider<ReactiveLocationProvider>; get() yields the
     * location provider object that is stored.
     */
    public static void injectReactiveLocationProvider(FeedView instance, Provider<ReactiveLocationProvider> reactiveLocationProvider) {
        instance.reactiveLocationProvider = reactiveLocationProvider.get();
    }

    /**
     * Unlike the other single-field methods, this one assigns the Provider without calling get().
     */
    public static void injectYublPresenterProvider(FeedView instance, Provider<YublPresenter> yublPresenterProvider) {
        instance.yublPresenterProvider = yublPresenterProvider;
    }

    public static void injectAdapter(FeedView instance, Provider<FeedAdapter> adapterProvider) {
        instance.adapter = adapterProvider.get();
    }

    public static void injectFeedStateCache(FeedView instance, Provider<FeedStateCache> feedStateCacheProvider) {
        instance.feedStateCache = feedStateCacheProvider.get();
    }

    /**
     * The parameter named videoProvider is a Provider<VideoProvider>; get() returns the
     * VideoProvider instance that is stored in the field.
     */
    public static void injectVideoProvider(FeedView instance, Provider<VideoProvider> videoProvider) {
        instance.videoProvider = videoProvider.get();
    }

    public static void injectTabNotifier(FeedView instance, Provider<HomeTabNotifier> tabNotifierProvider) {
        instance.tabNotifier = tabNotifierProvider.get();
    }

    public static void injectUploadService(FeedView instance, Provider<UploadService> uploadServiceProvider) {
        instance.uploadService = uploadServiceProvider.get();
    }
}
