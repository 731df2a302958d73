package com.dorvania.app.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers the model layer's HTTP clients send: User-Agent always, and access_token while
 * a token is set. With no token the header is left out, not sent empty.
 */
public class RequestInterceptorWithAccessToken implements AccessTokenInterceptor {
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_ACCESS_TOKEN = "access_token";

    @NonNull private final String userAgent;

    /**
     * Set from the main thread and read on OkHttp's threads.
     */
    @Nullable private volatile String accessToken;

    public RequestInterceptorWithAccessToken(@NonNull String userAgent) {
        this.userAgent = userAgent;
    }

    @Nullable
    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(@Nullable String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder()
                .header(HEADER_USER_AGENT, userAgent);

        final String token = accessToken;
        if (token != null) {
            builder.header(HEADER_ACCESS_TOKEN, token);
        }

        return chain.proceed(builder.build());
    }
}
