/*
 * Stateless RxJava Func2 that combines a Yubl and a Boolean through the static
 * FeedPresenter._lambda$handleDeleteYubl$21 and returns its result.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func2;

final class FeedPresenter$$Lambda$15 implements Func2 {
    /**
     * One shared instance is created when the class loads, and lambdaFactory$ hands out this same
     * object every time because it holds no state.
     */
    private static final FeedPresenter$$Lambda$15 instance = new FeedPresenter$$Lambda$15();

    private FeedPresenter$$Lambda$15() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj, Object obj2) {
        return FeedPresenter._lambda$handleDeleteYubl$21((Yubl) obj, (Boolean) obj2);
    }
}
