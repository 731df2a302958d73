/*
 * Action1 holding a FeedViewContract that casts each value to Throwable and passes it with that
 * view to the static FeedPresenter._lambda$wrapNetworkObservable$56.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$46 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$46(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$46(feedViewContract);
    }

    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$46(feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The Throwable cast throws ClassCastException for any other type, so this adapter suits
        // only error-typed values.
        FeedPresenter._lambda$wrapNetworkObservable$56(this.arg$1, (Throwable) obj);
    }
}
