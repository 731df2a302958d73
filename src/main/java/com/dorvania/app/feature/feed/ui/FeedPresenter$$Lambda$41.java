/*
 * Func1 bound to one FeedPresenter that casts each input to String and returns what
 * _lambda$onUploadComplete$51 produces for it.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$41 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$41(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$41(feedPresenter);
    }

    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$41(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Casting to String fails with ClassCastException for other types; null is passed on as
        // null.
        return this.arg$1._lambda$onUploadComplete$51((String) obj);
    }
}
