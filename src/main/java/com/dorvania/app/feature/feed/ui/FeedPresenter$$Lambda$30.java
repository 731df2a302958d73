/*
 * Stateless RxJava Func1 that maps each FeedResponse through the static
 * FeedPresenter._lambda$handleFeed$38 and emits the result.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.feature.feed.model.FeedResponse;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$30 implements Func1 {
    /**
     * One instance is created at class load and returned by every lambdaFactory$ call.
     */
    private static final FeedPresenter$$Lambda$30 instance = new FeedPresenter$$Lambda$30();

    private FeedPresenter$$Lambda$30() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$handleFeed$38((FeedResponse) obj);
    }
}
