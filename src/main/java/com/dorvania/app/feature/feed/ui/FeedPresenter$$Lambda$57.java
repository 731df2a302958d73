/*
 * Stateless Func1 that casts each value to Boolean and returns the result of the static
 * FeedPresenter._lambda$null$19.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$57 implements Func1 {
    private static final FeedPresenter$$Lambda$57 instance = new FeedPresenter$$Lambda$57();

    private FeedPresenter$$Lambda$57() {
    }

    /**
     * Returns the single shared instance every time.
     */
    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$null$19((Boolean) obj);
    }
}
