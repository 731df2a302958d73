/*
 * Action1 bound to one FeedPresenter that casts each value to Boolean and passes it to
 * _lambda$null$23.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$52 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$52(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$52(feedPresenter);
    }

    /**
     * Each call returns a new adapter tied to the given presenter.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$52(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // A value that is not a Boolean fails the cast with ClassCastException before the
        // presenter is reached.
        this.arg$1._lambda$null$23((Boolean) obj);
    }
}
