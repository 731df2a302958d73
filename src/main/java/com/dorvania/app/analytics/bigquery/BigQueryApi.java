/*
 * Retrofit declaration of the two upload endpoints, each posting a ClientEventList and returning
 * an RxJava Observable of the response.
 */
package com.dorvania.app.analytics.bigquery;

import android.support.annotation.NonNull;

import com.dorvania.app.analytics.bigquery.model.BigQueryResponse;
import com.dorvania.app.analytics.bigquery.model.ClientEventList;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface BigQueryApi {

    @POST("./")
    @NonNull
    Observable<BigQueryResponse> postClientEventList(@Body @NonNull ClientEventList list);

    /**
     * Onboarding lists go to a separate path relative to the base URL.
     */
    @POST("anonymous")
    @NonNull
    Observable<BigQueryResponse> postOnboardingClientEventList(@Body @NonNull ClientEventList list);


}
