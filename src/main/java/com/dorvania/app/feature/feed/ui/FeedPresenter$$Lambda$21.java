/*
 * RxJava Action0 that takes no input and calls _lambda$handleDeleteYubl$30 on the captured
 * FeedPresenter. It fits RxJava hooks that accept an Action0, such as completion or termination
 * callbacks.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action0;

final class FeedPresenter$$Lambda$21 implements Action0 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$21(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action0 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$21(feedPresenter);
    }

    /**
     * Returns a new wrapper on each call, bound to the given presenter.
     */
    public static Action0 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$21(feedPresenter);
    }

    @LambdaForm$Hidden
    public void call() {
        this.arg$1._lambda$handleDeleteYubl$30();
    }
}
