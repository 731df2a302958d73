/*
 * Action1 bound to one FeedPresenter that forwards each value, without any cast, to
 * _lambda$null$46.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$48 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$48(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$48(feedPresenter);
    }

    /**
     * Every call returns a distinct adapter, so two calls with the same presenter give objects
     * that are not the same reference.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$48(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$null$46(obj);
    }
}
