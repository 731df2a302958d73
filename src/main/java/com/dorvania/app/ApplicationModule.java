/*
 * Dagger module for application-wide singletons. The constructor takes the Application and two
 * settings objects made before the graph exists, and the instance providers return those
 * unchanged. The static providers create shared services: the scheduler set, logger, bitmap cache,
 * recycle pool, web socket and video provider. The logger is passed into the bitmap cache, recycle
 * pool and video provider. One YublStateCache backs both the StateCache and FeedStateCache
 * bindings.
 */
package com.dorvania.app;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dorvania.app.debug.DebugUtils;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.cache.YublBitmapCache;
import com.dorvania.app.feature.debug.DebugSettings;
import com.dorvania.app.feature.debug.YublDebugUtils;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.video.YublVideoProvider;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.ui.StateCache;
import com.dorvania.app.network.AccessTokenInterceptor;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Host;
import com.dorvania.app.network.YublStateCache;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.utils.YublLogger;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.recycler.YublRecyclePool;

import dagger.Provides;

import javax.inject.Singleton;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@dagger.Module
public class ApplicationModule {
    /**
     * Returned by provideApplication; provideContext then hands out this same object as the
     * Context binding.
     */
    private final Application application;
    private final UserSettings userSettings;
    private final DebugSettings debugSettings;

    /* package */ ApplicationModule(@NonNull final Application application,
                                    @NonNull final UserSettings userSettings,
                                    @NonNull final DebugSettings debugSettings) {
        this.application = application;
        this.userSettings = userSettings;
        this.debugSettings = debugSettings;
    }

    @Provides
    @Singleton
    static PhoneNumberUtil providePhoneNumberUtil() {
        // getInstance returns the library's own shared instance.
        return PhoneNumberUtil.getInstance();
    }

    @Singleton
    @Provides
    static Context provideContext(@NonNull final Application application) {
        return application;
    }

    @Singleton
    @Provides
    Application provideApplication() {
        return application;
    }

    @Singleton
    @Provides
    UserSettings provideUserSettings() {
        return userSettings;
    }

    @Singleton
    @Provides
    DebugSettings provideDebugSettings() {
        return debugSettings;
    }

    @Singleton
    @Provides
    static RxScheduler provideScheduler() {
        // Maps each scheduler role to a built-in RxJava scheduler. io is for blocking work,
        // computation for CPU-bound work, ui for the Android main thread, and immediate runs work
        // synchronously on the calling thread.
        return new RxScheduler() {
            @NonNull
            @Override
            public rx.Scheduler io() {
                return Schedulers.io();
            }

            @NonNull
            @Override
            public rx.Scheduler computation() {
                return Schedulers.computation();
            }

            @NonNull
            @Override
            public rx.Scheduler ui() {
                return AndroidSchedulers.mainThread();
            }

            @NonNull
            @Override
            public rx.Scheduler immediate() {
                return Schedulers.immediate();
            }


        };
    }

    @Singleton
    @Provides
    static YublWebSocket provideYublWebSocket(Host host, final AccessTokenInterceptor authentication) {
        // Built once from the graph's Host and access-token interceptor.
        return new YublWebSocket(host, authentication);
    }

    @Provides
    @Singleton
    static Logger provideLogger() {
        return new YublLogger();
    }

    @Provides
    @Singleton
    static BitmapCache provideBitmapCache(Logger logger) {
        return new YublBitmapCache(logger);
    }

    @Provides
    @Singleton
    static VideoProvider provideVideoProvider(Context context, Logger logger) {
        return new YublVideoProvider(context, logger);
    }

    @Provides
    @Singleton
    static RecyclePool provideRecyclePool(final Logger logger) {
        return new YublRecyclePool(logger);
    }

    @Provides
    @Singleton
    static YublStateCache provideYublStateCache(final Cache cache) {
        return new YublStateCache(cache);
    }

    @Provides
    @Singleton
    static StateCache provideStateCache(final YublStateCache yublStateCache) {
        // Only widens the type, so StateCache users share the YublStateCache object.
        return yublStateCache;
    }

    @Provides
    @Singleton
    static DebugUtils provideDebugUtils() {
        // Returns the enum constant, so every injection receives the same DebugUtils object.
        return YublDebugUtils.INSTANCE;
    }

    @Provides
    @Singleton
    static FeedStateCache provideFeedStateCache(final YublStateCache yublStateCache) {
        // Same object as the StateCache binding, viewed through the feed interface.
        return yublStateCache;
    }
}
