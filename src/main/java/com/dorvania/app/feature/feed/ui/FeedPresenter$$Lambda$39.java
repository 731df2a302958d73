/*
 * Func1 bound to one FeedPresenter that casts each input to a raw List and returns the result of
 * _lambda$onPostingUpdate$49.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$39 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$39(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$39(feedPresenter);
    }

    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$39(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The raw List cast checks only the container type, so element types are not verified
        // here; an input that is not a List throws ClassCastException.
        return this.arg$1._lambda$onPostingUpdate$49((List) obj);
    }
}
