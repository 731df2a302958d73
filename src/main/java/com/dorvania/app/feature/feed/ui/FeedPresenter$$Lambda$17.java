/*
 * Maps each emitted Yubl through FeedPresenter._lambda$handleDeleteYubl$26, supplying the
 * FeedViewContract captured at construction as the first argument. The method's return value is
 * what this Func1 emits downstream, and both captured references are final and shared by all
 * calls.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$17 implements Func1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$17(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$17(feedPresenter, feedViewContract);
    }

    public static Func1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$17(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Casting the raw Object to Yubl throws ClassCastException for any other element type,
        // while a null element passes through the cast unchanged.
        return this.arg$1._lambda$handleDeleteYubl$26(this.arg$2, (Yubl) obj);
    }
}
