/*
 * Dagger module that holds the screen's parameters and navigation and supplies them to the graph.
 * The interactions adapter is built from the stored values and the Retrofit-created API, then
 * offered again as RelationsServiceAdapter. The navigation is likewise offered as
 * RelationsNavigation, so the relations feature runs on interactions-specific implementations.
 */
package com.dorvania.app.feature.interactions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.interactions.api.InteractionsApi;
import com.dorvania.app.feature.interactions.api.InteractionsRelationsAdapter;
import com.dorvania.app.feature.interactions.ui.InteractionsNavigation;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.relations.ui.RelationsNavigation;
import com.dorvania.app.network.Host;
import com.dorvania.app.user.UserSettings;

import dagger.Provides;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class InteractionsModule {
    /**
     * All fields are stored exactly as passed, with no validation or copying.
     */
    private final InteractionsNavigation navigation;
    private final String groupId;
    private final String optionId;
    private final String optionText;
    private final int totalItems;
    private final int percentage;

    /**
     * Package-private, so it can be constructed only from this package, for example by
     * InteractionsActivity.
     */
    InteractionsModule(@NonNull String groupId,
                       @NonNull String optionId,
                       @Nullable String optionText,
                       int totalItems,
                       int percentage,
                       @NonNull InteractionsNavigation navigation) {
        this.navigation = navigation;
        this.groupId = groupId;
        this.optionId = optionId;
        this.optionText = optionText;
        this.totalItems = totalItems;
        this.percentage = percentage;
    }

    @PerActivity
    @Provides
    InteractionsNavigation provideNavigation() {
        return navigation;
    }

    @PerActivity
    @Provides
    static RelationsNavigation provideRelationsNavigation(@NonNull InteractionsNavigation navigation) {
        return navigation;
    }

    @PerActivity
    @Provides
    InteractionsRelationsAdapter provideInteractionsRelationsAdapter(@NonNull InteractionsApi api,
            @NonNull UserSettings userSettings) {
        // Builds a new adapter on each call. @PerActivity, together with the component's
        // DoubleCheck, limits this to one adapter per component.
        return new InteractionsRelationsAdapter(groupId, optionId, optionText, totalItems, percentage, api, userSettings);
    }


    @PerActivity
    @Provides
    static RelationsServiceAdapter provideRelationsServiceAdapter(@NonNull InteractionsRelationsAdapter adapter) {return adapter;}

    @PerActivity
    @Provides
    static InteractionsApi provideInteractionsApi(@NonNull Host host,
            @NonNull Gson gson,
            @NonNull Retrofit.Builder builder) {
        // Adds a Gson converter and the host's server address to the given Retrofit builder, then
        // builds it and creates the InteractionsApi service proxy.
        return builder
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(host.getServerAddress())
                .build().create(InteractionsApi.class);
    }
}
