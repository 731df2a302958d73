/*
 * RxJava Action1 that calls setYubls on the captured FeedViewContract with each emitted List, so a
 * stream of lists can be subscribed directly to the view.
 */
package com.dorvania.app.feature.feed.ui;

import java.util.List;

import rx.functions.Action1;

final class FeedPresenter$$Lambda$34 implements Action1 {
    private final FeedViewContract arg$1;

    private FeedPresenter$$Lambda$34(FeedViewContract feedViewContract) {
        this.arg$1 = feedViewContract;
    }

    private static Action1 get$Lambda(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$34(feedViewContract);
    }

    public static Action1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new FeedPresenter$$Lambda$34(feedViewContract);
    }

    public void call(Object obj) {
        // Only the cast to List is checked here; the raw List's element types are not.
        this.arg$1.setYubls((List) obj);
    }
}
