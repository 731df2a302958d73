/*
 * Wraps a FeedPresenter as an RxJava Action1 that hands each emitted Yubl to
 * _lambda$handleDeleteYubl$22, so it can serve as a side-effect step or a subscriber callback.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$16 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$16(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$16(feedPresenter);
    }

    /**
     * A new wrapper is created on each call, and it holds the presenter reference for its whole
     * lifetime.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$16(feedPresenter);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$handleDeleteYubl$22((Yubl) obj);
    }
}
