/*
 * Action1 that captures both a FeedPresenter and a FeedViewContract; each value is cast to
 * Throwable and passed, together with the view, to the presenter's _lambda$null$34.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$51 implements Action1 {
    private final FeedPresenter arg$1;
    /**
     * The view is captured separately from the presenter, so the call always receives the view
     * given to lambdaFactory$.
     */
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$51(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$51(feedPresenter, feedViewContract);
    }

    /**
     * Argument order matters: the presenter comes first and the view second, matching the fields
     * read in call.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$51(feedPresenter, feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$null$34(this.arg$2, (Throwable) obj);
    }
}
