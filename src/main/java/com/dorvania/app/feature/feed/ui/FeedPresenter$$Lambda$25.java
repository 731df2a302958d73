/*
 * Adapts FeedNavigator.shareYubl to RxJava's Action1, so a stream of Yubl items can be subscribed
 * straight to the navigator.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;


import rx.functions.Action1;

final class FeedPresenter$$Lambda$25 implements Action1 {
    private final FeedNavigator arg$1;

    private FeedPresenter$$Lambda$25(FeedNavigator feedNavigator) {
        this.arg$1 = feedNavigator;
    }

    private static Action1 get$Lambda(FeedNavigator feedNavigator) {
        return new FeedPresenter$$Lambda$25(feedNavigator);
    }

    public static Action1 lambdaFactory$(FeedNavigator feedNavigator) {
        return new FeedPresenter$$Lambda$25(feedNavigator);
    }

    public void call(Object obj) {
        // Each item is cast to Yubl, and any other type throws ClassCastException before the
        // navigator is reached.
        this.arg$1.shareYubl((Yubl) obj);
    }
}
