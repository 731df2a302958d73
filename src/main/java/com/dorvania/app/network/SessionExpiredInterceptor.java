package com.dorvania.app.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.rx.RxScheduler;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action1;

/**
 * Watches for 401 Unauthorized responses, which mean the session has expired or the token was
 * revoked, and runs the session-expired action on the UI scheduler. The response itself is passed
 * on unchanged.
 */
public class SessionExpiredInterceptor implements Interceptor {

    @NonNull private final RxScheduler scheduler;

    /**
     * Null until set; a 401 before that triggers nothing.
     */
    @Nullable private volatile Action1<Response> action;

    public SessionExpiredInterceptor(@NonNull RxScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setAction(@Nullable Action1<Response> action) {
        this.action = action;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());

        final Action1<Response> currentAction = action;
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED && currentAction != null) {
            // Runs on every 401, so the action must tolerate repeats.
            Observable.just(response)
                    .observeOn(scheduler.ui())
                    .subscribe(currentAction);
        }

        return response;
    }
}
