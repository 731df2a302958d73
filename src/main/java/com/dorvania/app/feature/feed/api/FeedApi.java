/*
 * Declares the Retrofit requests for the feed as Rx observables. Three of them share one path and
 * differ only in which paging query parameter they send, and one fetches a single yubl by id.
 */
package com.dorvania.app.feature.feed.api;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.feed.model.FeedResponse;
import com.dorvania.app.views.yubl.model.Yubl;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface FeedApi {
  /**
   * The relative path "./" resolves to the base URL itself, so this request and the two below it
   * go to the same endpoint.
   */
  @GET("./")
  @NonNull
  Observable<FeedResponse> getFeedAfter(@Query("after") @NonNull String after);

  @GET("./")
  @NonNull
  Observable<FeedResponse> getFeedBefore(@Query("before") @NonNull String before);

  @GET("./")
  @NonNull
  Observable<FeedResponse> getFeedHead();

  @GET("yubls/{yublId}")
  @NonNull
  Observable<Yubl> getYubl(@Path("yublId") @NonNull String yublId);
}
