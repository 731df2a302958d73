/*
 * Holds only a FeedViewContract, and for each retrofit2 Response it receives, calls the static
 * FeedPresenter._lambda$handleReportYublResponse$32 with that view and response. The target is
 * static, so no presenter instance is held.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import retrofit2.Response;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$23 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$23(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$23(feedViewContract);
    }

    /**
     * Each call creates a separate instance bound to the given view.
     */
    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$23(feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        FeedPresenter._lambda$handleReportYublResponse$32(this.arg$1, (Response) obj);
    }
}
