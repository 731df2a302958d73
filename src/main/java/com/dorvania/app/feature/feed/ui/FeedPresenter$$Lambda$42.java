/*
 * Stateless Action1 that casts each value to Throwable and hands it to the static
 * FeedPresenter._lambda$onUploadComplete$52.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$42 implements Action1 {
    private static final FeedPresenter$$Lambda$42 instance = new FeedPresenter$$Lambda$42();

    private FeedPresenter$$Lambda$42() {
    }

    /**
     * Always returns the same shared instance.
     */
    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        FeedPresenter._lambda$onUploadComplete$52((Throwable) obj);
    }
}
