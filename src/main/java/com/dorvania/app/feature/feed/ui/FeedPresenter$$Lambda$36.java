/*
 * Adapts an RxJava Action1 callback to FeedPresenter: each emitted value is cast to Boolean and
 * passed to the presenter's _lambda$onSwipeToRefresh$44.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$36 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$36(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$36(feedPresenter);
    }

    /**
     * Returns a new adapter bound to the given presenter on every call.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$36(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // A value that is not a Boolean fails the cast with ClassCastException; a null passes
        // through unchanged.
        this.arg$1._lambda$onSwipeToRefresh$44((Boolean) obj);
    }
}
