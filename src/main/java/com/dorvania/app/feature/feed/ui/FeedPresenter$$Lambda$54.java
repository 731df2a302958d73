/*
 * Func1 capturing a FeedPresenter and a Yubl; each Boolean input is passed with that Yubl to the
 * presenter's _lambda$null$25, whose result is returned.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$54 implements Func1 {
    private final FeedPresenter arg$1;
    /**
     * The Yubl is fixed at creation, so every input to one adapter is paired with the same Yubl.
     */
    private final Yubl arg$2;

    private FeedPresenter$$Lambda$54(FeedPresenter feedPresenter, Yubl yubl) {
        this.arg$1 = feedPresenter;
        this.arg$2 = yubl;
    }

    private static Func1 get$Lambda(FeedPresenter feedPresenter, Yubl yubl) {
        return new FeedPresenter$$Lambda$54(feedPresenter, yubl);
    }

    /**
     * Presenter first, Yubl second, matching the order in which call passes them on.
     */
    public static Func1 lambdaFactory$(FeedPresenter feedPresenter, Yubl yubl) {
        return new FeedPresenter$$Lambda$54(feedPresenter, yubl);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.arg$1._lambda$null$25(this.arg$2, (Boolean) obj);
    }
}
