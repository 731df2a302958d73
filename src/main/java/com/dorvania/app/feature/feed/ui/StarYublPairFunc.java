/*
 * Stateless Func1 that casts each value to Pair and passes it to
 * FeedPresenter._lambda$handleStarYubl$5; one shared instance serves every caller.
 */
package com.dorvania.app.feature.feed.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class StarYublPairFunc implements Func1 {
    private static final StarYublPairFunc instance = new StarYublPairFunc();

    private StarYublPairFunc() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$handleStarYubl$5((Pair) obj);
    }
}
