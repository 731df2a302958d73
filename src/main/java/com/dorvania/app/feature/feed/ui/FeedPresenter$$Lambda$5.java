/*
 * Action1 holding a FeedNavigator that casts each value to Yubl and calls showShares on the
 * navigator with it, without going through FeedPresenter.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;


import rx.functions.Action1;

final class FeedPresenter$$Lambda$5 implements Action1 {
    private final FeedNavigator arg$1;

    private FeedPresenter$$Lambda$5(FeedNavigator feedNavigator) {
        this.arg$1 = feedNavigator;
    }

    private static Action1 get$Lambda(FeedNavigator feedNavigator) {
        return new FeedPresenter$$Lambda$5(feedNavigator);
    }

    public static Action1 lambdaFactory$(FeedNavigator feedNavigator) {
        return new FeedPresenter$$Lambda$5(feedNavigator);
    }

    @Override
    public void call(Object obj) {
        // A value that is not a Yubl throws ClassCastException; a null reaches showShares as null.
        this.arg$1.showShares((Yubl) obj);
    }
}
