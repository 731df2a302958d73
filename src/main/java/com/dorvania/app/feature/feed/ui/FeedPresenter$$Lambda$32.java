/*
 * Stateless RxJava Func1 that extracts the yubls() value from each FeedResponse, with the single
 * instance shared by all callers.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.feature.feed.model.FeedResponse;


import rx.functions.Func1;

final class FeedPresenter$$Lambda$32 implements Func1 {
    private static final FeedPresenter$$Lambda$32 instance = new FeedPresenter$$Lambda$32();

    private FeedPresenter$$Lambda$32() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    public Object call(Object obj) {
        // A null element would throw NullPointerException at the yubls() call.
        return ((FeedResponse) obj).yubls();
    }
}
