/*
 * RxJava Action1 over FeedResponse that gives each response, together with the captured
 * FeedViewContract, to the static FeedPresenter._lambda$handleFeed$39. No result flows back into
 * the stream.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.feature.feed.model.FeedResponse;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$31 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$31(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$31(feedViewContract);
    }

    /**
     * A new instance holding the given view is created on each call.
     */
    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$31(feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        FeedPresenter._lambda$handleFeed$39(this.arg$1, (FeedResponse) obj);
    }
}
