/*
 * Action1 holding a FeedViewContract that casts each value to Boolean and passes it, after that
 * view, to the static FeedPresenter._lambda$null$11.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$59 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$59(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$59(feedViewContract);
    }

    /**
     * A new adapter is created on every call, each tied to the view it was given.
     */
    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$59(feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        FeedPresenter._lambda$null$11(this.arg$1, (Boolean) obj);
    }
}
