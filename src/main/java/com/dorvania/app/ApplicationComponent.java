/*
 * Singleton Dagger component assembled from ApplicationModule and NetworkModule. It also extends
 * YublAndroidApp.Injector. AbstractActivityComponent names it as a dependency, so the accessors
 * listed here are what a dependent component can draw from the application graph.
 */
package com.dorvania.app;

import android.app.Application;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.feature.cache.BitmapCache;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.video.VideoProvider;
import com.dorvania.app.feature.yubl.api.websocket.YublWebSocket;
import com.dorvania.app.feature.yubl.ui.StateCache;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.network.Host;
import com.dorvania.app.network.NetworkModule;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.recycler.RecyclePool;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@Singleton
@Component(modules = {ApplicationModule.class, NetworkModule.class})
public interface ApplicationComponent extends YublAndroidApp.Injector {
    Application getApplication();
    PhoneNumberUtil getPhoneNumberUtil();
    Host getHost();
    Cache getCache();
    Logger getLogger();
    Retrofit.Builder getRetrofitBuilder();
    Gson getGson();
    BitmapCache getBitmapCache();
    YublWebSocket getYublWebSocket();
    UserSettings getUserSettings();
    Connectivity getConnectivity();
    RecyclePool getRecyclePool();
    // stateCache and feedStateCache both resolve through ApplicationModule to the single
    // YublStateCache. State written through one is seen through the other.
    StateCache stateCache();
    RxScheduler getRxScheduler();
    Analytics getAnalytics();
    VideoProvider getVideoProvider();
    FeedStateCache feedStateCache();
}
