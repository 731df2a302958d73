/*
 * Binds a FeedPresenter and a FeedViewContract into an RxJava Func1 that maps each Yubl through
 * _lambda$handleDeleteYubl$20, with the view passed as the first argument. Both references are
 * fixed at construction and reused for every emitted item.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$14 implements Func1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$14(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$14(feedPresenter, feedViewContract);
    }

    /**
     * Returns a fresh instance on each call, so two calls with the same pair give distinct
     * objects.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$14(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$handleDeleteYubl$20(this.arg$2, (Yubl) obj);
    }
}
