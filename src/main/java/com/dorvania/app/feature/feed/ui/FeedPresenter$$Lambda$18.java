/*
 * Stateless RxJava Func2 that pairs a Yubl with a retrofit2 Response by calling the static
 * FeedPresenter._lambda$handleDeleteYubl$27 and returning whatever it produces.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import retrofit2.Response;

import rx.functions.Func2;

final class FeedPresenter$$Lambda$18 implements Func2 {
    /**
     * A single instance is created at class load and returned by every lambdaFactory$ call.
     */
    private static final FeedPresenter$$Lambda$18 instance = new FeedPresenter$$Lambda$18();

    private FeedPresenter$$Lambda$18() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj, Object obj2) {
        return FeedPresenter._lambda$handleDeleteYubl$27((Yubl) obj, (Response) obj2);
    }
}
