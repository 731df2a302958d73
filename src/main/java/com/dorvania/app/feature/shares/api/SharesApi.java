/*
 * Declares the Retrofit endpoint that fetches one page of shares for a yubl as an RxJava
 * Observable.
 */
package com.dorvania.app.feature.shares.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.feature.shares.api.model.SharesResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SharesApi {
  /**
   * Retrofit drops a null query value, so the first-page call sends no cursor parameter at all.
   */
  @GET("yubls/{yublId}/shares")
  @NonNull
  Observable<SharesResponse> getShares(
      @NonNull @Path("yublId") String yublId,
      @Query("pageSize") int pageSize,
      @Nullable @Query("cursor") String cursor
  );
}
