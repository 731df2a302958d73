/*
 * Adapts FeedNavigator.showProfile to an RxJava Action1 over String values, so a stream of strings
 * can drive the navigator directly.
 */
package com.dorvania.app.feature.feed.ui;


import rx.functions.Action1;

final class FeedPresenter$$Lambda$28 implements Action1 {
    private final FeedNavigator arg$1;

    private FeedPresenter$$Lambda$28(FeedNavigator feedNavigator) {
        this.arg$1 = feedNavigator;
    }

    private static Action1 get$Lambda(FeedNavigator feedNavigator) {
        return new FeedPresenter$$Lambda$28(feedNavigator);
    }

    public static Action1 lambdaFactory$(FeedNavigator feedNavigator) {
        return new FeedPresenter$$Lambda$28(feedNavigator);
    }

    public void call(Object obj) {
        // The cast throws ClassCastException for any element that is not a String.
        this.arg$1.showProfile((String) obj);
    }
}
