/*
 * Stateless Func1 that maps each value through the static
 * FeedPresenter._lambda$onSwipeToRefresh$45 and returns its result.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$37 implements Func1 {
    /**
     * One shared instance serves every caller, since nothing is captured.
     */
    private static final FeedPresenter$$Lambda$37 instance = new FeedPresenter$$Lambda$37();

    private FeedPresenter$$Lambda$37() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$onSwipeToRefresh$45(obj);
    }
}
