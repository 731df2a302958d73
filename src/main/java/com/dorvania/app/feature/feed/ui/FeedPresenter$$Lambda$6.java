/*
 * Stateless Func1 that casts each value to an android.support.v4.util.Pair and returns the result
 * of the static FeedPresenter._lambda$handleStarYubl$4.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$6 implements Func1 {
    private static final FeedPresenter$$Lambda$6 instance = new FeedPresenter$$Lambda$6();

    private FeedPresenter$$Lambda$6() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // The raw Pair cast does not check the types of its two members.
        return FeedPresenter._lambda$handleStarYubl$4((Pair) obj);
    }
}
