/*
 * Dagger module that wires the app's networking and analytics objects. One shared OkHttpClient
 * chains the access-token, session-expired and circuit-breaker interceptors. Each injected
 * Retrofit.Builder uses that client with the build flavour's server address. Analytics gets its
 * own OkHttpClient and Retrofit aimed at the client events URL, reuses the shared access-token
 * interceptor, and fans events out to four analytics contracts. The shared client needs Analytics
 * for its circuit breaker, so the analytics side cannot use that client without a dependency
 * cycle.
 */
package com.dorvania.app.network;

import android.app.Application;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.dorvania.app.YublAndroidApp;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.analytics.AnalyticsContract;
import com.dorvania.app.analytics.AppsFlyerContract;
import com.dorvania.app.analytics.CrashlyticsAnalytics;
import com.dorvania.app.analytics.MixPanelAnalytics;
import com.dorvania.app.analytics.bigquery.BigQueryAnalytics;
import com.dorvania.app.analytics.bigquery.BigQueryApi;
import com.dorvania.app.analytics.bigquery.BigQueryService;
import com.dorvania.app.data.api.json.AutoValueAdapterFactory;
import com.dorvania.app.data.api.json.YublElementDeserializer;
import com.dorvania.app.debug.DebugUtils;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.utils.Logger;
import com.dorvania.app.views.yubl.model.Element;

import dagger.Provides;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module public class NetworkModule {
    /**
     * Only provideHost reads this field; the static provider methods cannot, which is why
     * provideAnalytics takes Host as a parameter.
     */
    private final Host host;
    /**
     * Name of the preference cache handed to BigQueryService, distinct from APP_CACHE_NAME.
     */
    private static final String ANALYTICS_CACHE_NAME = "AnalyticsCache";
    public static final String APP_CACHE_NAME = "preferences_cache";

    public NetworkModule(@NonNull Host host) {
        this.host = host;
    }

    @Provides @Singleton
    public Host provideHost() {
        return host;
    }

    /**
     * Singleton scope matters here: the same instance goes to provideOkHttpClient and
     * provideAnalytics, so a token set once applies to both clients.
     */
    @Provides @Singleton public static AccessTokenInterceptor provideAccessTokenInterceptor() {
        String agentName = UserAgentHelper.createUserAgent();
        return new RequestInterceptorWithAccessToken(agentName);
    }

    @Provides @Singleton public static SessionExpiredInterceptor provideSessionExpiredInterceptor(
        RxScheduler scheduler) {
        return new SessionExpiredInterceptor(scheduler);
    }

    @Provides @Singleton public static Gson provideGson() {
        // Registers the Element deserializer and the AutoValue adapter factory; the same Gson
        // backs both caches and the analytics converter.
        return new GsonBuilder()
            .registerTypeAdapter(Element.class, new YublElementDeserializer())
            .registerTypeAdapterFactory(new AutoValueAdapterFactory())
            .create();
    }

    @Provides @Singleton public static Cache provideCache(Application application, Gson gson) {
        return new PreferenceCache(application, gson, APP_CACHE_NAME);
    }

    @Provides @Singleton
    public static OkHttpClient
    provideOkHttpClient(AccessTokenInterceptor accessTokenInterceptor,
                        SessionExpiredInterceptor sessionExpiredInterceptor,
                        Analytics analytics,
                        Logger logger) {
        // addInterceptor runs interceptors in the order added, so a request gets its access token
        // first, then passes the session-expired check, and reaches the circuit breaker last.
        // After five consecutive timeouts or 504 responses, the breaker fails requests with
        // SocketTimeoutException before they reach the network.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .addInterceptor(accessTokenInterceptor)
            .addInterceptor(sessionExpiredInterceptor)
            .addInterceptor(new CircuitBreakerInterceptor(analytics, logger));
        return builder.build();
    }

    /**
     * Not scoped, so each injection gets a new builder that callers can add converters to and
     * build separately; no converter factory is set here.
     */
    @Provides
    public static Retrofit.Builder provideRetrofitBuilder(Application application,
                                                    OkHttpClient httpClient) {
        // The base address comes from the build flavour's server rather than from the module's
        // host field, and the cast requires the Application to be the app's own application class.
        String baseServerUrl = ((YublAndroidApp) application).getBuildFlavour()
            .getServer(application)
            .getServerAddress();
        return new Retrofit.Builder().baseUrl(baseServerUrl)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(httpClient);
    }

    @Provides @Singleton public static Connectivity provideConnectivity(@NonNull Application application) {
        return new Connectivity(application);
    }

    @Provides @Singleton static Analytics provideAnalytics(@NonNull Application application,
                                                                     Logger logger,
                                                                     DebugUtils debugUtils,
                                                                     Gson gson,
                                                                     Host host,
                                                                     RxScheduler scheduler,
                                                                     AccessTokenInterceptor interceptor,
                                                                     UserSettings userSettings) {
        // anonymous requests need the api key header
        Interceptor onboardingInterceptor = chain -> {
            Request original = chain.request();
            List<String> pathSegments = original.url().pathSegments();
            String lastIndex = pathSegments.get(pathSegments.size() - 1);
            Response response;

            // Only the final path segment is tested, so any request ending in /anonymous gets the
            // key header whatever comes before it; every other request passes through unchanged.
            if (lastIndex.equals("anonymous")) {
                // addHeader appends the header and does not remove an existing x-api-key value.
                Request.Builder requestBuilder = chain.request()
                    .newBuilder()
                    .addHeader("x-api-key", "YOUR_API_KEY");

                Request request = requestBuilder.build();
                response = chain.proceed(request);
            } else{
                response = chain.proceed(original);
            }

            return response;
        };

        // This is a dedicated client rather than the shared one: it carries the shared
        // access-token interceptor but neither the session-expired check nor the circuit breaker.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(host.getServerAddress())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .addInterceptor(onboardingInterceptor)
                .build());

        // This baseUrl replaces the server address set above, so BigQueryApi paths resolve against
        // the client events URL.
        Retrofit clientRetrofit = builder.addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host.getClientEventsUrl())
                .build();

        BigQueryApi api = clientRetrofit.create(BigQueryApi.class);
        // BigQueryService gets its own cache under ANALYTICS_CACHE_NAME, separate from the
        // app-wide cache.
        BigQueryService service = new BigQueryService(api, scheduler, new PreferenceCache(application, gson, ANALYTICS_CACHE_NAME));

        // Analytics receives the contracts in this order: BigQuery, Crashlytics, AppsFlyer,
        // Mixpanel.
        List<AnalyticsContract> analyticsContracts = new ArrayList<>();
        analyticsContracts.add(new BigQueryAnalytics(service, userSettings));
        analyticsContracts.add(new CrashlyticsAnalytics(application));
        analyticsContracts.add(new AppsFlyerContract(application));
        analyticsContracts.add(
                new MixPanelAnalytics(application,
                        MixpanelAPI.getInstance(application, "YOUR_MIXPANEL_TOKEN"),
                        logger
                )
        );

        return new Analytics(analyticsContracts);
    }
}
