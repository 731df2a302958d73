/*
 * RxJava Action1 that forwards each emitted Pair and the captured FeedViewContract to
 * FeedPresenter._lambda$handleDeleteYubl$31. The Pair is raw, so nothing here checks what it
 * contains; only an element that is not a Pair makes the cast throw.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$22 implements Action1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$22(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$22(feedPresenter, feedViewContract);
    }

    /**
     * A new instance is built on each call, keeping both references for every element it later
     * receives.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$22(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$handleDeleteYubl$31(this.arg$2, (Pair) obj);
    }
}
