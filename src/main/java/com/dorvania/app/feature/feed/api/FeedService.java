/*
 * Keeps one in-memory copy of a channel's feed, seeded from a Cache and written back to it, and
 * pushes changes of that copy to subscribers of one shared stream. Paging calls fetch pages
 * through getValidPage, which skips empty pages, and handleResponse merges each result into the
 * copy. Star and follow changes are applied locally and emitted first, then sent to the API after
 * a short delay. A failed call re-emits the unchanged copy and a successful one stores the change.
 * Updates reach subscribers only while the shared stream has an active subscription.
 */
package com.dorvania.app.feature.feed.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jakewharton.rx.transformer.ReplayingShare;
import com.dorvania.app.common.exceptions.OperationFailedException;
import com.dorvania.app.feature.feed.api.model.ReportYublRequest;
import com.dorvania.app.feature.feed.model.Cursor;
import com.dorvania.app.feature.feed.model.FeedResponse;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.relations.api.model.FollowBody;
import com.dorvania.app.feature.relations.api.model.FollowResponse;
import com.dorvania.app.feature.shares.api.model.ShareUserRelationship;
import com.dorvania.app.feature.yubl.api.YublApi;
import com.dorvania.app.network.Cache;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.views.yubl.model.Profile;
import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.AsyncEmitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class FeedService {

  /**
   * Delay between applying a change to the cached feed locally and invoking
   * the corresponding API.
   */
  private static final long DELAY_NETWORK_REQUEST = 500L;

  final String channel;
  final Cache cache;
  /**
   * Current merged feed, which may be null as annotated. Star, follow, delete and yubl refresh
   * read it without a null check, so they need a loaded feed.
   */
  @Nullable FeedResponse cachedResponse;

  private final FeedApi feedApi;
  private final YublApi yublApi;
  private final RelationsApi relationsApi;
  private final Host host;
  private final RxScheduler scheduler;

  /**
   * Tell handleResponse whether to replace the cached feed or to merge a page after or before it.
   */
  private static final int REQUEST_INITIAL = 0;
  private static final int REQUEST_BEFORE = 1;
  private static final int REQUEST_AFTER = 2;

  @Retention(RetentionPolicy.SOURCE)
  private @interface RequestType {
  }

  private final Observable<FeedResponse> feedResponseObservable;
  /**
   * Emitter of the active subscription to feedResponseObservable, or null when there is none; emit
   * drops updates while it is null.
   */
  AsyncEmitter<? super FeedResponse> asyncEmitter;

  public FeedService(@NonNull String channel, @NonNull FeedApi feedApi,
                     @NonNull YublApi yublApi, @NonNull RelationsApi relationsApi,
                     @NonNull Host host, @NonNull Cache cache, @NonNull RxScheduler scheduler) {
    this.channel = channel;
    this.feedApi = feedApi;
    this.yublApi = yublApi;
    this.relationsApi = relationsApi;
    this.host = host;
    this.cache = cache;
    this.scheduler = scheduler;
    this.cachedResponse = cache.get(channel, FeedResponse.class);

    // Each upstream subscription records its emitter and at once sends the cached feed.
    // ReplayingShare shares that one subscription among all subscribers and replays the last value
    // to late ones. When the shared subscription is cancelled, the emitter is cleared and the feed
    // is written back to the cache. LATEST backpressure keeps only the newest feed for a slow
    // consumer.
    feedResponseObservable = Observable.<FeedResponse>fromEmitter(emitter -> {
      asyncEmitter = emitter;
      asyncEmitter.onNext(cachedResponse);

      emitter.setCancellation(() -> {
        asyncEmitter = null;
        cache.put(channel, cachedResponse);
      });

    }, AsyncEmitter.BackpressureMode.LATEST)
        .compose(ReplayingShare.instance());
  }

  @NonNull public Observable<?> starYubl(@NonNull Yubl yubl, boolean star) {
    // The local change is emitted at once, and the API call runs only after the delay. A
    // non-successful HTTP response is turned into an error so doOnError re-emits the untouched
    // cachedResponse, reverting the local view. On success the change is recomputed from the
    // current cachedResponse and stored, which emits it again.
    return starYublImmediately(yubl.id(), star)
        .delay(DELAY_NETWORK_REQUEST, TimeUnit.MILLISECONDS, scheduler.computation())
        .switchMap(modifiedResponse -> {
          Observable<Response<Void>> apiCall;
          if (star) {
            apiCall = yublApi.star(channel, yubl.id());
          } else {
            apiCall = yublApi.unstar(channel, yubl.id());
          }

          return apiCall.switchMap(response -> {
            if (response.isSuccessful()) {
              return Observable.just(response);
            } else {
              return Observable.error(new OperationFailedException("star"));
            }
          })
              .doOnError(error -> emit(cachedResponse))
              .doOnNext(response -> cachedResponse =
                  starYublImmediately(yubl.id(), star).toBlocking().first());
        })
        .subscribeOn(scheduler.io());
  }

  @NonNull public Observable<?> follow(@NonNull String currentUserId,
                                       @NonNull String userId,
                                       boolean following) {
    // Same local-then-remote sequence as starYubl, against the relations API, with isSuccess
    // choosing between keeping the change and reverting it.
    return followUserImmediately(userId, following)
        .delay(DELAY_NETWORK_REQUEST, TimeUnit.MILLISECONDS, scheduler.computation())
        .switchMap(modifiedResponse -> {
          Observable<FollowResponse> apiCall;
          if (following) {
            apiCall = relationsApi.follow(currentUserId, FollowBody.newInstance(userId));
          } else {
            apiCall = relationsApi.unfollow(currentUserId, FollowBody.newInstance(userId));
          }

          return apiCall.switchMap(response -> {
            if (response.isSuccess()) {
              return Observable.just(response);
            } else {
              return Observable.error(new OperationFailedException("follow"));
            }
          })
              .doOnError(error -> emit(cachedResponse))
              .doOnNext(response -> cachedResponse =
                  followUserImmediately(userId, following).toBlocking().first());
        })
        .subscribeOn(scheduler.io());
  }


  @NonNull public Observable<Response<Void>> reportYubl(@NonNull Yubl yubl) {
    return yublApi.report(ReportYublRequest.newInstance(yubl.id()))
        .subscribeOn(scheduler.io());
  }

  @NonNull public Observable<Response<Void>> deleteYubl(@NonNull Yubl yubl) {
    return yublApi.delete(channel, yubl.id())
        .doOnNext(response -> {
          // Only a successful delete drops the yubl from the cached feed, keeping its cursor; a
          // failed response passes through to the caller with the feed untouched.
          if (response.isSuccessful()) {
            List<Yubl> yubls = Observable.from(cachedResponse.yubls())
                .filter(item -> !item.id().equals(yubl.id()))
                .toList()
                .toBlocking()
                .first();

            cachedResponse = FeedResponse.builder()
                .cursor(cachedResponse.cursor())
                .yubls(yubls)
                .build();

            emit(cachedResponse);
          }
        })
        .subscribeOn(scheduler.io());
  }

  @NonNull public Observable<?> firstPage() {
    // The first request has a null cursor and so loads the feed head; if that page is empty but
    // older pages exist, getValidPage moves backwards with getFeedBefore. The result replaces the
    // cached feed.
    return getValidPage(null,
        cursor -> cursor == null ? feedApi.getFeedHead() : feedApi.getFeedBefore(cursor),
        response -> response.cursor().before(),
        feedResponse -> feedResponse.cursor().hasBefore())
        .doOnNext(handleResponse(REQUEST_INITIAL))
        .subscribeOn(scheduler.io());
  }

  @NonNull public Observable<?> nextPage() {
    // Continues from the cached after cursor; with no cached feed a null cursor is passed to
    // getFeedAfter. The page is merged in front of the cached yubls.
    return getValidPage(cachedResponse == null ? null : cachedResponse.cursor().after(),
        cursor -> feedApi.getFeedAfter(cursor),
        response -> response.cursor().after(),
        feedResponse -> feedResponse.cursor().hasAfter())
        .doOnNext(handleResponse(REQUEST_AFTER))
        .subscribeOn(scheduler.io());
  }

  @NonNull public Observable<?> previousPage() {
    Cursor cursor = cachedResponse.cursor();
    // Needs a cached feed. Asking for an older page when the cached cursor says none exists fails
    // at once instead of sending a request.
    if (!cursor.hasBefore()) {
      throw new IllegalStateException("hasBefore is false");
    }

    return getValidPage(cachedResponse == null ? null : cachedResponse.cursor().before(),
        beforeCursor -> feedApi.getFeedBefore(beforeCursor),
        response -> response.cursor().before(),
        feedResponse -> feedResponse.cursor().hasBefore())
        .doOnNext(handleResponse(REQUEST_BEFORE))
        .subscribeOn(scheduler.io());
  }

  @NonNull public Observable<FeedResponse> feedObservable() {
    return feedResponseObservable;
  }

  private void emit(@Nullable FeedResponse response) {
    // Reading the field once means the cancellation action cannot clear it between the check and
    // the call.
    AsyncEmitter<? super FeedResponse> emitter = asyncEmitter;
    if (emitter != null) {
      emitter.onNext(response);
    }
  }

  @NonNull private Observable<Yubl> refreshYubl(@NonNull final Yubl yubl) {
    // Fetches one yubl so handleYublResponse can swap the fresh copy into the cached feed.
    return feedApi.getYubl(yubl.id())
        .doOnNext(handleYublResponse())
        .subscribeOn(scheduler.io());
  }

  @NonNull private Observable<FeedResponse> starYublImmediately(@NonNull String yublId,
                                                                boolean star) {
    //@formatter:off
    return Observable
        .from(cachedResponse.yubls())
        .map(yubl -> {
          if (yubl.id().equals(yublId)) {
            // The matching yubl is marked as shared by the user and its share count moves by one,
            // for example 4 becomes 5 when starring and 3 when unstarring. The result is emitted
            // but not stored in cachedResponse, so the caller decides whether to keep it.
            return Yubl.copyBuilder(yubl)
                .sharedByMe(star)
                .shareCount((star ? 1 : -1) + yubl.shareCount())
                .build();
          }

          return yubl;
        })
        .toList()
        .map(yubls -> FeedResponse.builder()
            .cursor(cachedResponse.cursor())
            .yubls(yubls)
            .build())
        .doOnNext(modifiedFeedResponse -> emit(modifiedFeedResponse));
    //@formatter:on
  }

  @NonNull private Observable<FeedResponse> followUserImmediately(@NonNull String userId,
                                                                  boolean following) {
    //@formatter:off
    return Observable
        .from(cachedResponse.yubls())
        .map(yubl -> {
          // Every yubl whose creator matches userId gets a copied creator profile whose
          // relationship to the logged-in user is following or notFollowing, so posts by one
          // creator change together.
          if (yubl.creator().id().equals(userId)) {
            ShareUserRelationship relationship = ShareUserRelationship.copyBuilder(
                yubl.creator().relationship())
                .fromLoggedInUser(following ? "following" : "notFollowing")
                .build();

            Profile creator = Profile.copyBuilder(yubl.creator())
                .relationship(relationship)
                .build();
            return Yubl.copyBuilder(yubl)
                .creator(creator)
                .build();
          }

          return yubl;
        })
        .toList()
        .map(yubls -> FeedResponse.builder()
            .cursor(cachedResponse.cursor())
            .yubls(yubls)
            .build())
        .doOnNext(modifiedFeedResponse -> emit(modifiedFeedResponse));
    //@formatter:on
  }

  @NonNull private Observable<FeedResponse> getValidPage(@Nullable String initialCursor,
      @NonNull Func1<String, Observable<FeedResponse>> getNextPageFunction,
      @NonNull Func1<FeedResponse, String> getNextCursorFunction,
      @NonNull Func1<FeedResponse, Boolean> hasAnotherPageFunction) {
    // Keeps requesting pages while a page comes back empty and another page exists.
    BehaviorSubject<String> cursorBehaviorSubject = BehaviorSubject.create(initialCursor);

    return cursorBehaviorSubject.flatMap(getNextPageFunction)
        .flatMap(response -> {
          // An empty page that has another page after it pushes the next cursor into the subject,
          // which starts a new request, and yields nothing itself through never. For example, an
          // empty head page with before cursor b1 triggers a request for b1; if that page holds
          // yubls it is emitted and first() ends the chain. An empty page with no further page is
          // returned as is.
          if (response.yubls().isEmpty() && hasAnotherPageFunction.call(response)) {
            cursorBehaviorSubject.onNext(getNextCursorFunction.call(response));
            return Observable.never();
          }

          return Observable.just(response);
        })
        .first();
  }

  @NonNull private Action1<Yubl> handleYublResponse() {
    // Order and cursor are kept; only entries whose id equals the fetched yubl's id are replaced.
    return fetchYubl -> {
      //@formatter:off
      List<Yubl> yubls = Observable.from(cachedResponse.yubls())
          .map(yubl -> yubl.id().equals(fetchYubl.id()) ? fetchYubl : yubl)
          .toList()
          .toBlocking()
          .first();
      //@formatter:on

      cachedResponse = FeedResponse.builder()
          .cursor(cachedResponse.cursor())
          .yubls(yubls)
          .build();

      emit(cachedResponse);
    };
  }

  @NonNull private Action1<FeedResponse> handleResponse(int requestType) {
    return feedResponse -> {
      // With nothing cached, or on a first-page load, the response simply replaces the feed.
      if (cachedResponse == null || requestType == REQUEST_INITIAL) {
        cachedResponse = feedResponse;
      } else {
        Cursor cursor = feedResponse.cursor();
        List<Yubl> cachedYubls = cachedResponse.yubls();
        List<Yubl> responseYubls = feedResponse.yubls();

        // Pages are merged, and only the requested cursor side comes from the response while the
        // other side stays as cached. For an after page, response [C] and cache [A, B] give [C, A,
        // B] with the response's after and hasAfter. For a before page they give [A, B, C] with
        // the response's before and hasBefore.
        ArrayList<Yubl> completeList =
            new ArrayList<>(responseYubls.size() + cachedYubls.size());
        completeList.addAll(responseYubls);

        Cursor.Builder cursorBuilder = Cursor.copyBuilder(cachedResponse.cursor());
        if (requestType == REQUEST_AFTER) {
          cursorBuilder.after(cursor.after()).hasAfter(cursor.hasAfter());
          completeList.addAll(cachedYubls);
        } else {
          cursorBuilder.before(cursor.before()).hasBefore(cursor.hasBefore());
          completeList.addAll(0, cachedYubls);
        }

        cachedResponse = FeedResponse.builder()
            .cursor(cursorBuilder.build())
            .yubls(completeList)
            .build();
      }

      // Both branches emit the resulting feed, so subscribers see each page as soon as it is
      // stored.
      emit(cachedResponse);
    };
  }
}
