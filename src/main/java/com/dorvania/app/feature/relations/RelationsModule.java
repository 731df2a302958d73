/*
 * Supplies the relations feature's network client and service to Dagger, both scoped per activity.
 * provideRelationsApi finishes the injected Retrofit builder with a Gson converter and the host's
 * server address, then asks Retrofit for a RelationsApi implementation.
 * provideRelationsServiceAdapter hands that API, with the adapter, user settings and scheduler, to
 * a new RelationsService.
 */
package com.dorvania.app.feature.relations;

import com.google.gson.Gson;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.relations.api.RelationsApi;
import com.dorvania.app.feature.relations.api.RelationsService;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.network.Host;
import com.dorvania.app.rx.RxScheduler;
import com.dorvania.app.user.UserSettings;

import dagger.Provides;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class RelationsModule {

    @Provides
    @PerActivity
    static RelationsApi provideRelationsApi(
            Host host,
            Gson gson,
            Retrofit.Builder builder) {
        // The converter is added before build() so the created API encodes and decodes bodies with
        // the injected Gson.
        return builder
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host.getServerAddress())
                .build()
                .create(RelationsApi.class);
    }

    @Provides
    @PerActivity
    static RelationsService provideRelationsServiceAdapter(
            RelationsServiceAdapter serviceAdapter,
            RelationsApi api,
            UserSettings userSettings,
            RxScheduler scheduler) {
        return new RelationsService(serviceAdapter, api, userSettings, scheduler);
    }
}
