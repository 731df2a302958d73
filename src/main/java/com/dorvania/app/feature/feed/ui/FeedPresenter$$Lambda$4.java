/*
 * Action1 bound to one FeedPresenter that forwards each ActivityLifecycleEvent it receives to
 * _lambda$onTakeView$3.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.rx.ActivityLifecycleEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$4 implements Action1 {
    private final FeedPresenter arg$1;

    private FeedPresenter$$Lambda$4(FeedPresenter feedPresenter) {
        this.arg$1 = feedPresenter;
    }

    private static Action1 get$Lambda(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$4(feedPresenter);
    }

    /**
     * A new adapter is made per call, and it keeps the presenter reachable for as long as the
     * adapter itself is referenced.
     */
    public static Action1 lambdaFactory$(FeedPresenter feedPresenter) {
        return new FeedPresenter$$Lambda$4(feedPresenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1._lambda$onTakeView$3((ActivityLifecycleEvent) obj);
    }
}
