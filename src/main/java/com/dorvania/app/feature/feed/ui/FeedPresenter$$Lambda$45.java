/*
 * Action1 holding a FeedViewContract that passes each emitted value, uncast, together with that
 * view to the static FeedPresenter._lambda$wrapNetworkObservable$55.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$45 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$45(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$45(feedViewContract);
    }

    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$45(feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // No cast is applied, so a value of any type, including null, reaches the target method.
        FeedPresenter._lambda$wrapNetworkObservable$55(this.arg$1, obj);
    }
}
