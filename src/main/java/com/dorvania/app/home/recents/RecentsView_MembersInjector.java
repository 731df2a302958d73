/*
 * Fills RecentsView's four @Inject fields from Dagger providers. create or the constructor keeps
 * one Provider per field. injectMembers then calls get() on each provider and assigns the result
 * straight to the view's package-visible fields, which is why those fields cannot be private. The
 * static inject methods each set a single field from a given provider.
 */
package com.dorvania.app.home.recents;

import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.utils.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Observable;

public final class RecentsView_MembersInjector implements MembersInjector<RecentsView> {
    private final Provider<YublWebSocket> yublWebSocketProvider;

    private final Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider;

    private final Provider<Logger> loggerProvider;

    private final Provider<RxScheduler> schedulerProvider;

    public RecentsView_MembersInjector(
            Provider<YublWebSocket> yublWebSocketProvider,
            Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
            Provider<Logger> loggerProvider,
            Provider<RxScheduler> schedulerProvider) {  
        // These asserts run only when assertions are enabled; otherwise a null provider is stored
        // and fails later, at get().
        assert yublWebSocketProvider != null;
        this.yublWebSocketProvider = yublWebSocketProvider;
        assert activityLifecycleEventObservableProvider != null;
        this.activityLifecycleEventObservableProvider = activityLifecycleEventObservableProvider;
        assert loggerProvider != null;
        this.loggerProvider = loggerProvider;
        assert schedulerProvider != null;
        this.schedulerProvider = schedulerProvider;
    }

    public static MembersInjector<RecentsView> create(
            Provider<YublWebSocket> yublWebSocketProvider,
            Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider,
            Provider<Logger> loggerProvider,
            Provider<RxScheduler> schedulerProvider) {  
        return new RecentsView_MembersInjector(
                yublWebSocketProvider,
                activityLifecycleEventObservableProvider,
                loggerProvider,
                schedulerProvider);
    }

    @Override
    public void injectMembers(RecentsView instance) {
        // A null view is rejected with an explicit message before any field write is attempted.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the providers again, so whether the view gets a shared instance or a new
        // one depends on each provider's scope.
        instance.yublWebSocket = yublWebSocketProvider.get();
        instance.activityLifecycleEventObservable = activityLifecycleEventObservableProvider.get();
        instance.logger = loggerProvider.get();
        instance.scheduler = schedulerProvider.get();
    }

    /**
     * Single-field setters for injecting fields one at a time; unlike injectMembers, they do not
     * check the instance for null.
     */
    public static void injectYublWebSocket(RecentsView instance, Provider<YublWebSocket> yublWebSocketProvider) {
        instance.yublWebSocket = yublWebSocketProvider.get();
    }

    public static void injectActivityLifecycleEventObservable(RecentsView instance, Provider<Observable<ActivityLifecycleEvent>> activityLifecycleEventObservableProvider) {
        instance.activityLifecycleEventObservable = activityLifecycleEventObservableProvider.get();
    }

    public static void injectLogger(RecentsView instance, Provider<Logger> loggerProvider) {
        instance.logger = loggerProvider.get();
    }

    public static void injectScheduler(RecentsView instance, Provider<RxScheduler> schedulerProvider) {
        instance.scheduler = schedulerProvider.get();
    }
}
