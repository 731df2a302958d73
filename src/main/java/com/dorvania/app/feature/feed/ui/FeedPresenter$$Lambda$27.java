/*
 * RxJava Func1 that maps each String through FeedPresenter._lambda$handleUnfollowUser$36, with the
 * captured FeedViewContract as the first argument, and emits the method's return value. The
 * presenter and view are set once in the private constructor and never change.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$27 implements Func1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$27(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$27(feedPresenter, feedViewContract);
    }

    public static Func1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$27(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A non-String element throws ClassCastException here, and a null element passes through
        // as null.
        return this.arg$1._lambda$handleUnfollowUser$36(this.arg$2, (String) obj);
    }
}
