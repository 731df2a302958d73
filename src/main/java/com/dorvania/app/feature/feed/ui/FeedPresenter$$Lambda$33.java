/*
 * RxJava Func1 that maps a raw List through _lambda$handleFeed$42 on the captured FeedPresenter
 * and emits the result. The List is raw, so element types are not checked at this point.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$33 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$33(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$33(feedPresenter);
    }

    /**
     * Each call returns a new wrapper bound to the given presenter.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$33(feedPresenter);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$handleFeed$42((List) obj);
    }
}
