/*
 * Fetches one Yubl over HTTP: getYubl puts the id into the yubls/{yublId} path and emits the
 * result through an RxJava Observable.
 */
package com.dorvania.app.feature.post.api;

import android.support.annotation.NonNull;

import com.dorvania.app.views.yubl.model.Yubl;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

/**
 * Triggers a request to get a yubl
 *
 */
public interface PostApi {

    @NonNull
    @GET("yubls/{yublId}")
    Observable<Yubl> getYubl(@Path("yublId") @NonNull String yublId);
}
