/*
 * Func1 bound to one FeedPresenter that casts each input to Boolean and returns whatever
 * _lambda$onSwipeToRefresh$47 yields for it.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$38 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$38(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$38(feedPresenter);
    }

    /**
     * Each call builds a new adapter holding the given presenter.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$38(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A value that is not a Boolean throws ClassCastException here, before the presenter is
        // reached.
        return this.arg$1._lambda$onSwipeToRefresh$47((Boolean) obj);
    }
}
