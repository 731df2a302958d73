/*
 * RxJava Action1 over Throwable values, shaped for the error argument of an RxJava subscribe call.
 * It passes each error, with the captured FeedViewContract, to
 * FeedPresenter._lambda$handleDeleteYubl$29.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$20 implements Action1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$20(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$20(feedPresenter, feedViewContract);
    }

    /**
     * Each call allocates a new instance that holds both references exactly as passed in; the pair
     * is fixed for that instance's lifetime.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$20(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$handleDeleteYubl$29(this.arg$2, (Throwable) obj);
    }
}
