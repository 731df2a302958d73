/*
 * Action0 that holds a FeedViewContract and, when invoked with no arguments, calls the static
 * FeedPresenter._lambda$wrapNetworkObservable$54 with that view.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action0;

final class FeedPresenter$$Lambda$44 implements Action0 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$44(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action0 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$44(feedViewContract);
    }

    public static Action0 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$44(feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call() {
        FeedPresenter._lambda$wrapNetworkObservable$54(this.arg$1);
    }
}
