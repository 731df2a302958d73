/*
 * RxJava Action1 over Throwable that passes each error, with the captured FeedViewContract, to the
 * static FeedPresenter._lambda$handleFirstPage$37, matching the error argument of an RxJava
 * subscribe call. The target is static, so only the view is held.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$29 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$29(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$29(feedViewContract);
    }

    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$29(feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        FeedPresenter._lambda$handleFirstPage$37(this.arg$1, (Throwable) obj);
    }
}
