/*
 * Turns a FeedPresenter into an RxJava Func1 that maps each Integer through _lambda$onTakeView$1
 * and emits the result.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$2 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$2(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$2(feedPresenter);
    }

    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$2(feedPresenter);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The cast to Integer throws ClassCastException on any other element type, and a null
        // element reaches the presenter method as null.
        return this.arg$1._lambda$onTakeView$1((Integer) obj);
    }
}
