/*
 * Stateless Func1 that casts each value to ConnectivityChangeReceiver.ConnectivityChange and
 * returns what the static FeedPresenter._lambda$null$10 gives for it.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.receivers.ConnectivityChangeReceiver;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$58 implements Func1 {
    /**
     * One instance is shared because nothing is captured.
     */
    private static final FeedPresenter$$Lambda$58 instance = new FeedPresenter$$Lambda$58();

    private FeedPresenter$$Lambda$58() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$null$10((ConnectivityChangeReceiver.ConnectivityChange) obj);
    }
}
