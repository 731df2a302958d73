/*
 * Adapts a FeedPresenter to RxJava's Func1 so a stream of Yubl items can be mapped through the
 * presenter's _lambda$handleReportYubl$15 method. Whatever that method returns becomes the mapped
 * value.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$12 implements Func1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$12(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$12(feedPresenter);
    }

    /**
     * Each call builds a new wrapper bound to the given presenter, and nothing is cached.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$12(feedPresenter);
    }

    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$handleReportYubl$15((Yubl) obj);
    }
}
