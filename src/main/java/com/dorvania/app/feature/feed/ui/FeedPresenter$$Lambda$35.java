/*
 * RxJava Action1 over Throwable that forwards each error, plus the captured FeedViewContract, to
 * _lambda$handleError$43 on the captured FeedPresenter. Its shape matches the error argument of an
 * RxJava subscribe call.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$35 implements Action1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$35(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$35(feedPresenter, feedViewContract);
    }

    /**
     * Each call creates a new instance whose two final references are set once by the private
     * constructor.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$35(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$handleError$43(this.arg$2, (Throwable) obj);
    }
}
