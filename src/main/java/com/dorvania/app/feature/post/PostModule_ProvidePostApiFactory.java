/*
 * Supplies PostApi by feeding Gson, a Retrofit builder and the Host from their providers into the
 * static providePostApi. Because that method is static, no module is held.
 */
package com.dorvania.app.feature.post;

import com.google.gson.Gson;
import com.dorvania.app.feature.post.api.PostApi;
import com.dorvania.app.network.Host;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PostModule_ProvidePostApiFactory implements Factory<PostApi> {
    private final Provider<Gson> gsonProvider;
    private final Provider<Retrofit.Builder> builderProvider;
    private final Provider<Host> hostProvider;

    public PostModule_ProvidePostApiFactory(
            Provider<Gson> gsonProvider,
            Provider<Retrofit.Builder> builderProvider,
            Provider<Host> hostProvider) {
        // The asserts are effective only with assertions enabled; otherwise null providers fail on
        // get.
        assert gsonProvider != null;
        this.gsonProvider = gsonProvider;
        assert builderProvider != null;
        this.builderProvider = builderProvider;
        assert hostProvider != null;
        this.hostProvider = hostProvider;
    }

    @Override
    public PostApi get() {
        // Each call takes a builder from its provider and configures it with a converter and base
        // URL before creating the API. Whether that builder is shared depends on the provider
        // supplying it.
        return Preconditions.checkNotNull(
                PostModule.providePostApi(
                        gsonProvider.get(),
                        builderProvider.get(),
                        hostProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut to the constructor, taking the same three providers in the same order.
     */
    public static Factory<PostApi> create(
            Provider<Gson> gsonProvider,
            Provider<Retrofit.Builder> builderProvider,
            Provider<Host> hostProvider) {
        return new PostModule_ProvidePostApiFactory(gsonProvider, builderProvider, hostProvider);
    }
}
