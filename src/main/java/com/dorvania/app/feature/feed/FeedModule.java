/*
 * Supplies the objects a feed screen needs, each scoped per activity: a Retrofit-backed feed API,
 * a navigator that starts other activities, the list adapter, the feed service and the presenter.
 * The constructor fixes one channel string, which selects the API base URL and the presenter's
 * home tab index and is also handed to the adapter, service and presenter, so each feed channel
 * needs its own module instance. Dagger passes the API into the service, then the service and
 * navigator into the presenter. The upload service and the visible-positions stream come in from
 * outside and are passed through unchanged.
 */
package com.dorvania.app.feature.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.HomeTabs;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.feed.ui.FeedAdapter;
import com.dorvania.app.feature.feed.ui.FeedNavigator;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.shares.SharesActivity;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.feature.yubl.ui.YublPresenter;
import com.dorvania.app.findpeople.FindPeopleActivity;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Connectivity;
import com.dorvania.app.network.Host;
import com.dorvania.app.profile.ProfileActivity;
import com.dorvania.app.rx.ActivityLifecycleEvent;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.toolbox.IntentUtils;
import com.dorvania.app.toolbox.UploadService;
import com.dorvania.app.user.UserSettings;
import com.dorvania.app.views.recycler.RecyclePool;
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.yubl.R;

import dagger.Provides;

import java.util.Set;

import javax.inject.Provider;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

@dagger.Module
public class FeedModule {

    /**
     * Feed channel name. It selects the API base URL and the home tab index and is passed to the
     * adapter, the service and the presenter.
     */
    private final String channel;
    private final boolean showFollow;
    /**
     * Handed to the presenter directly and also bound in the graph by provideUploadService, so
     * both uses get this one object.
     */
    private final UploadService uploadService;
    /**
     * Emits sets of adapter positions; it is passed to the adapter as-is.
     */
    private final Observable<Set<Integer>> visiblePositionsObservable;

    public FeedModule(@NonNull String channel, boolean showFollow,
        @NonNull Observable<Set<Integer>> visiblePositionsObservable,
        @NonNull UploadService uploadService)
    {
        this.channel = channel;
        this.showFollow = showFollow;
        this.visiblePositionsObservable = visiblePositionsObservable;
        this.uploadService = uploadService;
    }

    @PerActivity
    @Provides
    FeedApi provideFeedApi(Gson gson, Retrofit.Builder builder, Host host) {
        // Adds the Gson converter before setting the channel's base URL. Retrofit.Builder methods
        // change the builder in place, so if the injected builder were shared, it would keep this
        // converter and base URL afterwards.
        final Retrofit retrofit = builder.addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(host.getFeedBaseUrl(channel))
            .build();
        return retrofit.create(FeedApi.class);
    }

    @PerActivity
    @Provides
    static FeedNavigator provideFeedNavigator(final Context context) {
        return new FeedNavigator() {

            @Override
            public void showProfile(@NonNull String userId) {
                final Intent intent = ProfileActivity.createIntent(context, userId);
                context.startActivity(intent);
            }

            @Override
            public void shareYubl(@NonNull Yubl yubl) {
                final Intent intent = IntentUtils.newShareYublIntent(yubl);
                // Wraps the share intent in a chooser titled with the share_yubl_to string, so the
                // user picks the target app each time.
                context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.share_yubl_to)));
            }

            @Override
            public void showShares(@NonNull Yubl yubl) {
                // Passes the yubl's id and its current share count to the shares screen.
                final Intent intent = SharesActivity.createIntent(context, yubl.id(),
                    yubl.shareCount());
                context.startActivity(intent);
            }

            @Override
            public void findPeople() {
                final Intent intent = FindPeopleActivity.createIntent(context);
                context.startActivity(intent);
            }

        };
    }

    @PerActivity
    @Provides
    FeedAdapter provideFeedAdapter(@NonNull Activity activity,
        @NonNull Provider<YublPresenter> yublPresenterProvider,
        @NonNull UserSettings userSettings,
        @NonNull Observable<ActivityLifecycleEvent> activityLifecycleEventObservable,
        @NonNull RecyclePool recyclePool)
    {
        // The channel and showFollow come from the module fields. The presenter arrives as a
        // Provider, not an instance, so the adapter can call get() itself when it needs a
        // presenter.
        return new FeedAdapter(activity, channel, showFollow, yublPresenterProvider,
            visiblePositionsObservable, activityLifecycleEventObservable, userSettings,recyclePool);
    }

    @PerActivity
    @Provides
    FeedService provideFeedService(FeedApi feedApi, YublApi yublApi, RelationsApi relationsApi,
        Host host, Cache cache, final RxScheduler scheduler)
    {
        // Builds the service around the channel-specific FeedApi from provideFeedApi, plus the
        // yubl and relations APIs, host, cache and scheduler.
        return new FeedService(channel, feedApi, yublApi, relationsApi, host, cache, scheduler);
    }

    @PerActivity
    @Provides
    FeedPresenter provideFeedPresenter(@NonNull FeedService service,
        @NonNull FeedNavigator flow,
        @NonNull HomeTabNotifier tabNotifier,
        @NonNull UserSettings userSettings,
        @NonNull Observable<ActivityLifecycleEvent> activityLifecycleEventObservable,
        @NonNull FeedStateCache feedStateCache,
        @NonNull RxScheduler scheduler,
        @NonNull Connectivity connectivity,
        @NonNull Analytics analytics)
    {
        // HomeTabs.getFeedIndex turns the channel into the tab index handed to the presenter. The
        // upload service comes from the module field, not from an injected parameter.
        return new FeedPresenter(service, flow, userSettings, HomeTabs.getFeedIndex(channel), tabNotifier,
            channel, feedStateCache, activityLifecycleEventObservable, scheduler, uploadService,
            connectivity, analytics);
    }

    @PerActivity
    @Provides
    UploadService provideUploadService() {
        // Returns the constructor-supplied instance, so every injection of UploadService in this
        // scope receives that same object.
        return uploadService;
    }

}
