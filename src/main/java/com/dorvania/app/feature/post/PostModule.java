/*
 * Wires a screen that shows one post into the shared feed code, so the general FeedPresenter can
 * run without home-tab, upload or cache behaviour. The constructor captures the navigation
 * callback, the post id and the starred-by flag, and instance providers hand them to the graph.
 * FeedApi is adapted so that the feed head is the single post fetched through PostApi, with a
 * cursor that offers no paging. FeedService gets a cache that stores nothing, and the tab notifier
 * and upload service are replaced by streams that never emit. Every provider here is annotated
 * @PerActivity.
 */
package com.dorvania.app.feature.post;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.dorvania.app.HomeTabNotifier;
import com.dorvania.app.analytics.Analytics;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.feed.api.FeedApi;
import com.dorvania.app.feature.feed.api.FeedService;
import com.dorvania.app.feature.feed.model.Cursor;
import com.dorvania.app.feature.feed.model.FeedResponse;
import com.dorvania.app.feature.feed.ui.FeedNavigator;
import com.dorvania.app.feature.feed.ui.FeedPresenter;
import com.dorvania.app.feature.post.api.PostApi;
import com.dorvania.app.feature.post.ui.PostNavigation;
import com.dorvania.app.feature.post.ui.PostPresenter;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.shares.SharesActivity;
import com.dorvania.app.feature.yubl.api.YublApi;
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
import com.dorvania.app.views.yubl.model.Yubl;
import com.dorvania.yubl.R;

import dagger.Provides;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

@dagger.Module
public class PostModule {
    private final PostNavigation navigation;
    /**
     * Package-visible and nullable. Both getFeedHead and providePostPresenter read it, and it
     * reaches postApi.getYubl as given.
     */
    final String yublId;
    private final boolean showStarredBy;


    public PostModule(@NonNull PostNavigation navigation, @Nullable String yublId, boolean showStarredBy) {
        this.navigation = navigation;
        this.yublId = yublId;
        this.showStarredBy = showStarredBy;
    }

    @SuppressWarnings("WeakerAccess")
    @PerActivity
    @Channel
    @Provides
    String provideChannel() {
        return "post";
    }

    @PerActivity
    @Provides
    static PostApi providePostApi(Gson gson, Retrofit.Builder builder, Host host) {
        // Adds a Gson converter built from the injected Gson to the injected builder and points it
        // at the feed base URL for the "public" channel. Only then does it create the PostApi
        // implementation.
        return builder.addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host.getFeedBaseUrl("public"))
                .build().create(PostApi.class);
    }

    @PerActivity
    @Provides
    FeedApi provideFeedApi(PostApi postApi) {
        // Neither a before nor an after position, with both has-flags false, so the feed code is
        // told there are no more pages in either direction.
        final Cursor emptyCursor = Cursor.builder().before(null).after(null).hasBefore(false).hasAfter(false).build();

        return new FeedApi() {
            @NonNull
            @Override
            public Observable<FeedResponse> getFeedHead() {
                // The parameterless head request always fetches the module's own yublId. Each
                // emitted post is wrapped as a one-item list with the empty cursor; for example,
                // post X becomes a response with yubls [X] and no paging.
                return postApi.getYubl(yublId)
                        .map(yubl -> FeedResponse.builder()
                                .cursor(emptyCursor)
                                .yubls(Arrays.asList(yubl))
                                .build());
            }

            @NonNull
            @Override
            public Observable<FeedResponse> getFeedBefore(@Query("before") @NonNull String before) {
                // Completes at once without emitting, so a request for older items yields nothing.
                return Observable.empty();
            }

            @NonNull
            @Override
            public Observable<FeedResponse> getFeedAfter(@Query("after") @NonNull String after) {
                // Same as getFeedBefore: newer pages complete empty.
                return Observable.empty();
            }

            @NonNull
            @Override
            public Observable<Yubl> getYubl(@Path("yublId") @NonNull String yublId) {
                // Here the parameter shadows the yublId field, so this fetches whichever id the
                // caller passes rather than the module's post.
                return postApi.getYubl(yublId);
            }
        };
    }

    @PerActivity
    @Provides
    static FeedNavigator provideFeedNavigator(Context context) {
        // Each action builds its Intent and starts it from the injected Context. Nothing is
        // returned to the caller.
        return new FeedNavigator() {
            @Override
            public void showProfile(@NonNull String userId) {
                Intent intent = ProfileActivity.createIntent(context, userId);
                context.startActivity(intent);
            }

            @Override
            public void shareYubl(@NonNull Yubl yubl) {
                Intent intent = IntentUtils.newShareYublIntent(yubl);
                // Wrapped in a chooser titled with the share_yubl_to string, so the user picks the
                // target app.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_yubl_to)));
            }

            @Override
            public void showShares(@NonNull Yubl yubl) {
                // Hands the post id and its current share count to the shares screen.
                final Intent intent = SharesActivity.createIntent(context, yubl.id(), yubl.shareCount());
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
    FeedService provideFeedService(FeedApi feedApi, YublApi yublApi, RelationsApi relationApi, Host host, RxScheduler scheduler) {
        // noop implementation
        Cache dummyCache = new Cache() {
            // Both get overloads return null for every key, so FeedService reads always miss.
            @Nullable
            @Override
            public <T> T get(@NonNull String key, @NonNull Class<T> clasz) {
                return null;
            }

            @Nullable
            @Override
            public <T> T get(@NonNull String key, @NonNull Class<T> clasz, @NonNull Type resType) {
                return null;
            }

            // Writes are dropped, so nothing from this screen survives into a later read.
            @Override
            public <T> void put(@NonNull String key, @Nullable T object) {
                // Noop
            }

            @Override
            public void clear() {
                //Noop
            }
        };
        // Passes the literal "public" channel together with the caching-free Cache. The FeedApi it
        // receives is the single-post adapter above.
        return new FeedService("public", feedApi, yublApi, relationApi, host, dummyCache, scheduler);
    }

    @PerActivity
    @Provides
    PostPresenter providePostPresenter(PostNavigation navigation) {
        // Builds the presenter with the same yublId the FeedApi uses, so both work on one post.
        return new PostPresenter(navigation, yublId);
    }

    @PerActivity
    @Provides
    PostNavigation provideNavigation() {
        return navigation;
    }

    @PerActivity
    @Provides
    @ShowStarredBy
    boolean provideShowStarredBy() {
        return showStarredBy;
    }


    @PerActivity
    @Provides
    static HomeTabNotifier provideTabNotifier() {
        // Both streams never emit and never complete, so subscribers see no tab clicks or tab
        // changes on this screen.
        return new HomeTabNotifier() {
            @NonNull
            @Override
            public Observable<Integer> clickedTabObservable() {
                return Observable.never();
            }

            @NonNull
            @Override
            public Observable<Integer> activeTabObservable() {
                return Observable.never();
            }
        };
    }

    @Provides
    @PerActivity
    UploadService provideUploadService() {
        return new UploadService() {
            @NonNull
            @Override
            public String thumbImage(@NonNull String yublId) {
                // Any call fails with IllegalStateException; nothing on this screen is expected to
                // need a thumbnail.
                throw new IllegalStateException("This should never be called");
            }

            @NonNull
            @Override
            public Observable<Void> yublUploadObservable(@NonNull String yublId) {
                // This and the other two upload streams never emit or complete, so the presenter
                // sees no uploads in progress or finished.
                return Observable.never();
            }

            @NonNull
            @Override
            public Observable<String> yublUploadComplete() {
                return Observable.never();
            }

            @NonNull
            @Override
            public Observable<List<String>> pendingUploadsObservable() {
                return Observable.never();
            }
        };
    }

    @PerActivity
    @Provides
    FeedPresenter provideFeedPresenter(@NonNull FeedService service,
                               @NonNull FeedNavigator flow,
                               @NonNull UserSettings userSettings,
                               @NonNull HomeTabNotifier tabNotifier,
                               @NonNull FeedStateCache feedStateCache,
                               @NonNull Observable<ActivityLifecycleEvent> activityLifecycleEventObservable,
                               @Channel @NonNull String channel,
                               @NonNull RxScheduler scheduler,
                               @NonNull Connectivity connectivity,
                               @NonNull Analytics analytics) {
        // The upload service comes from a direct call to provideUploadService rather than an
        // injected parameter, so each presenter gets its own instance built at this point. The -1
        // is passed through unchanged.
        return new FeedPresenter(service, flow, userSettings, -1, tabNotifier, channel,
                feedStateCache, activityLifecycleEventObservable, scheduler, provideUploadService(), connectivity, analytics);
    }
}
