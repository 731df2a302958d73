/*
 * Action1 bound to one FeedPresenter that passes each value, uncast, to _lambda$onFindPeople$53,
 * so the value's type is left for that method to handle.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$43 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$43(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$43(feedPresenter);
    }

    /**
     * Each call returns a new adapter for the given presenter.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$43(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$onFindPeople$53(obj);
    }
}
