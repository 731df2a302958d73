/*
 * Lets a FeedPresenter act as an RxJava Action1 over retrofit2 Response values, passing each
 * emitted response to _lambda$handleReportYubl$16 for its side effects. No value is returned to
 * the stream.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import retrofit2.Response;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$13 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$13(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$13(feedPresenter);
    }

    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$13(feedPresenter);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        // The cast throws ClassCastException if the stream emits anything other than a Response.
        this.arg$1._lambda$handleReportYubl$16((Response) obj);
    }
}
