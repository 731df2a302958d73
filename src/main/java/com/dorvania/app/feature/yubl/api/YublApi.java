/*
 * Declares the Retrofit endpoints that act on a whole yubl within a channel: deleting it, starring
 * and unstarring it, and reporting it. Each call returns a Response wrapper with no body, so
 * callers judge success from the HTTP status instead of a payload.
 */
package com.dorvania.app.feature.yubl.api;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.feed.api.model.ReportYublRequest;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface YublApi {

    /**
     * The environmentId argument fills the {channel} placeholder, as it does in star and unstar.
     */
    @DELETE("channels/{channel}/yubls/{yublId}")
    @NonNull Observable<Response<Void>> delete(@Path("channel") @NonNull String environmentId,
                                                @Path("yublId") @NonNull String yublId);

    /**
     * Starring and unstarring use one path and differ only in verb: POST adds the share and DELETE
     * removes it.
     */
    @POST("channels/{channel}/yubls/{yublId}/share")
    @NonNull Observable<Response<Void>> star(@Path("channel") @NonNull String environmentId,
                                              @Path("yublId") @NonNull String yublId);

    @DELETE("channels/{channel}/yubls/{yublId}/share")
    @NonNull Observable<Response<Void>> unstar(@Path("channel") @NonNull String environmentId,
                                                @Path("yublId") @NonNull String yublId);

    /**
     * Unlike the other calls, this one is not scoped by channel or yubl path; everything it needs
     * travels in the request body.
     */
    @POST("report")
    @NonNull Observable<Response<Void>> report(@Body @NonNull ReportYublRequest reportYublRequest);

}
