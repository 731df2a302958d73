/*
 * RxJava Action1 that receives an android.support.v4.util.Pair and forwards it, together with the
 * captured FeedViewContract, to FeedPresenter._lambda$handleDeleteYubl$28. The Pair is a raw type,
 * so its element types are not checked here; only the cast to Pair itself can fail.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$19 implements Action1 {
    private final FeedPresenter arg$1;
    private final FeedViewContract arg$2;

    private FeedPresenter$$Lambda$19(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.arg$1 = feedPresenter;
        this.arg$2 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$19(feedPresenter, feedViewContract);
    }

    /**
     * Creates a new instance on each call, holding both references exactly as passed in.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$19(feedPresenter, feedViewContract);
    }

    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$handleDeleteYubl$28(this.arg$2, (Pair) obj);
    }
}
