/*
 * Supplies the shares screen's dependencies from the yubl id, total count and navigation given at
 * construction. The API is a Retrofit service with Gson conversion, pointed at the host's server
 * address. The SharesRelationsAdapter pairs that API with the id and total. That same adapter and
 * navigation are exposed again under the relations types, so relations UI code runs against shares
 * data and shares navigation. Methods that read module fields are instance methods; the rest are
 * static and need no module object.
 */
package com.dorvania.app.feature.shares;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.relations.api.RelationsServiceAdapter;
import com.dorvania.app.feature.relations.ui.RelationsNavigation;
import com.dorvania.app.feature.shares.api.SharesApi;
import com.dorvania.app.feature.shares.api.SharesRelationsAdapter;
import com.dorvania.app.feature.shares.ui.SharesNavigation;
import com.dorvania.app.network.Host;

import dagger.Provides;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module
public class SharesModule {

  @NonNull private final String yublId;
  private final int totalItems;
  @NonNull private final SharesNavigation navigation;

  SharesModule(@NonNull String yublId, int totalItems, @NonNull final SharesNavigation navigation) {
    this.yublId = yublId;
    this.totalItems = totalItems;
    this.navigation = navigation;
  }

  @PerActivity
  @Provides
  static SharesApi provideSharesApi(Host host, Gson gson, Retrofit.Builder retrofitBuilder) {
    // The base URL is read from the host when the API is first built; per-activity scope means
    // once per component.
    final Retrofit retrofit = retrofitBuilder
        .addConverterFactory(GsonConverterFactory.create(gson))
        .baseUrl(host.getServerAddress())
        .build();
    return retrofit.create(SharesApi.class);
  }

  @PerActivity
  @Provides
  SharesRelationsAdapter provideSharesRelationsAdapter(SharesApi sharesApi) {
    return new SharesRelationsAdapter(yublId, totalItems, sharesApi);
  }

  @PerActivity
  @Provides
  static RelationsServiceAdapter provideRelationsServiceAdapter(SharesRelationsAdapter relationsAdapter) {
    // Returns the same adapter object typed as RelationsServiceAdapter; no new instance is made.
    return relationsAdapter;
  }

  @PerActivity
  @Provides
  SharesNavigation provideNavigation() {
    return navigation;
  }

  @PerActivity
  @Provides
  static RelationsNavigation provideRelationsNavigation(SharesNavigation navigation) {
    // The same navigation object, typed as RelationsNavigation.
    return navigation;
  }
}
