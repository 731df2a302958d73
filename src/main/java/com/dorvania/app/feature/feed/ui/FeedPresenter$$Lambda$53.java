/*
 * Stateless Func1 that casts each value to Boolean and returns the result of the static
 * FeedPresenter._lambda$null$24.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$53 implements Func1 {
    /**
     * Created once when the class initializes and reused by every lambdaFactory$ call.
     */
    private static final FeedPresenter$$Lambda$53 instance = new FeedPresenter$$Lambda$53();

    private FeedPresenter$$Lambda$53() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$null$24((Boolean) obj);
    }
}
