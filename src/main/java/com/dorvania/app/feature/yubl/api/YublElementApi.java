/*
 * Declares the Retrofit endpoints behind interactive elements inside a yubl: reading per-element
 * metadata, voting in radio groups, sharing a location, checking in and out, and animating a
 * sticker. Write calls return a StatusResponse carrying one status string, while reads return the
 * model types parsed from the body. Most paths are keyed by element or radio group id alone; only
 * the metadata and sticker calls also need the channel and yubl ids.
 */
package com.dorvania.app.feature.yubl.api;

import android.support.annotation.NonNull;

import com.dorvania.app.feature.yubl.api.model.CheckIn;
import com.dorvania.app.feature.yubl.api.model.Location;
import com.dorvania.app.feature.yubl.api.model.MetadataResponse;
import com.dorvania.app.feature.yubl.api.model.SharedLocation;
import com.dorvania.app.feature.yubl.api.model.StatusResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface YublElementApi {

    /**
     * Yields one MetadataResponse whose list holds an ElementMetadata per element, each with vote
     * tallies, location and check-in summaries, and the caller's own vote.
     */
    @GET("channels/{environment}/yubls/{yublId}/metadata")
    @NonNull Observable<MetadataResponse> getMetadata(@Path("environment") @NonNull String environmentId,
                                                      @Path("yublId") @NonNull String yublId);

    /**
     * Picks an option within a radio group.
     */
    @PUT("elements/{radioGroupId}/vote/{radioOptionId}")
    @NonNull Observable<StatusResponse> selectOption(@Path("radioGroupId") @NonNull String radioGroupId,
                                                     @Path("radioOptionId") @NonNull String radioOptionId);

    /**
     * Clears the caller's vote by group id alone, without naming the option.
     */
    @DELETE("elements/{radioGroupId}/vote")
    @NonNull Observable<StatusResponse> unselectOption(@Path("radioGroupId") @NonNull String radioGroupId);

    /**
     * The Location goes as the request body; the DELETE on the same path withdraws it and sends no
     * body.
     */
    @PUT("buttons/locations/{elementId}/location")
    @NonNull Observable<StatusResponse> shareLocation(@Path("elementId") @NonNull String elementId,
                                                      @Body @NonNull Location location);

    @DELETE("buttons/locations/{elementId}/location")
    @NonNull Observable<StatusResponse> unshareLocation(@Path("elementId") @NonNull String elementId);

    /**
     * Reading shared locations goes through the elements/ prefix, while sharing and unsharing use
     * buttons/locations/.
     */
    @GET("elements/{elementId}/location")
    @NonNull Observable<List<SharedLocation>> getSharedLocations(@Path("elementId") @NonNull String elementId);

    @GET("elements/{elementId}/checkin")
    @NonNull Observable<List<CheckIn>> getCheckIns(@Path("elementId") @NonNull String elementId);

    /**
     * Check-in and check-out share one path and differ only in verb; neither sends a body.
     */
    @PUT("elements/{elementId}/checkIn")
    @NonNull Observable<StatusResponse> checkIn(@Path("elementId") @NonNull String elementId);

    @DELETE("elements/{elementId}/checkIn")
    @NonNull Observable<StatusResponse> checkOut(@Path("elementId") @NonNull String elementId);

    /**
     * Uses the conversations/ prefix for the channel, unlike YublApi, which addresses channels
     * under channels/.
     */
    @POST("conversations/{channel}/yubls/{yublId}/sticker/{elementId}")
    @NonNull Observable<StatusResponse> animateSticker(@Path("channel") @NonNull String channelId,
                                                       @Path("yublId") @NonNull String yublId,
                                                       @Path("elementId") @NonNull String elementId);
}
