/*
 * RxJava Action1 over Boolean that forwards each value, with the captured FeedViewContract, to the
 * static FeedPresenter._lambda$onTakeView$2, so only the view is held.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$3 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$3(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$3(feedViewContract);
    }

    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$3(feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        // The value is cast to Boolean without unboxing, so a null element reaches the method as
        // null, while a non-Boolean element throws ClassCastException.
        FeedPresenter._lambda$onTakeView$2(this.arg$1, (Boolean) obj);
    }
}
