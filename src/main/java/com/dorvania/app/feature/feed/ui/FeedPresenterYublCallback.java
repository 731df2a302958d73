/*
 * Wraps a FeedPresenter and a Yubl as an RxJava Action1, so that each value the action receives is
 * handed, together with the captured Yubl, to the presenter's _lambda$null$6 method.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenterYublCallback implements Action1 {
    private final FeedPresenter presenter;
    private final Yubl yubl;

    private FeedPresenterYublCallback(FeedPresenter feedPresenter, Yubl yubl) {
        this.presenter = feedPresenter;
        this.yubl = yubl;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter, Yubl yubl) {
        return new FeedPresenterYublCallback(feedPresenter, yubl);
    }

    /**
     * Builds a new wrapper on every call, so no instance is shared between Yubls.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter, Yubl yubl) {
        return new FeedPresenterYublCallback(feedPresenter, yubl);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.presenter._lambda$null$6(this.yubl, obj);
    }
}
