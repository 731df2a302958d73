/*
 * Action1 that captures a FeedViewContract rather than the presenter, and hands it, with each
 * emitted List, to the static FeedPresenter._lambda$onPostingUpdate$50.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$40 implements Action1 {
    /**
     * Final, so every call reaches the view supplied to lambdaFactory$, never a different one.
     */
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$40(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$40(feedViewContract);
    }

    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$40(feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        FeedPresenter._lambda$onPostingUpdate$50(this.arg$1, (List) obj);
    }
}
