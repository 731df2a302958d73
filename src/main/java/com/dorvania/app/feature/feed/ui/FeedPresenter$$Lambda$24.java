/*
 * RxJava Action1 that passes each emitted Yubl to _lambda$handleShareYubl$33 on the captured
 * FeedPresenter, producing no result for the stream.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$24 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$24(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$24(feedPresenter);
    }

    /**
     * A new wrapper is made on each call.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$24(feedPresenter);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        // An element that is not a Yubl throws ClassCastException here before the presenter is
        // reached.
        this.arg$1._lambda$handleShareYubl$33((Yubl) obj);
    }
}
