/*
 * Func1 bound to one FeedPresenter that casts each input to String and returns the result of
 * _lambda$null$48.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$47 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$47(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$47(feedPresenter);
    }

    /**
     * A new adapter is created per call rather than shared, because each one keeps its own
     * presenter reference.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$47(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$null$48((String) obj);
    }
}
