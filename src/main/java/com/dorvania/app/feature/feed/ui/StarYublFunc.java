/*
 * Func1 that binds a FeedPresenter and a FeedViewContract and forwards each value, cast to Yubl,
 * to the presenter's _lambda$handleStarYubl$7 together with the contract, returning whatever that
 * method returns.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class StarYublFunc implements Func1 {
    private final FeedPresenter presenter;
    private final FeedViewContract contract;

    private StarYublFunc(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        this.presenter = feedPresenter;
        this.contract = feedViewContract;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new StarYublFunc(feedPresenter, feedViewContract);
    }

    /**
     * Creates a new instance on each call, unlike StarYublPairFunc, which reuses a single one.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter, FeedViewContract feedViewContract) {
        return new StarYublFunc(feedPresenter, feedViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$handleStarYubl$7(this.contract, (Yubl) obj);
    }
}
