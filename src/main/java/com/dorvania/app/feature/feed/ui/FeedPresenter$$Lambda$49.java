/*
 * Func1 capturing a List; for each String input it returns the result of the static
 * FeedPresenter._lambda$null$41 applied to that list and the string.
 */
package com.dorvania.app.feature.feed.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.List;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$49 implements Func1 {
    /**
     * The same List reference is passed on every call, so changes made to that list between calls
     * are visible to the target.
     */
    private final List arg$1;

    private FeedPresenter$$Lambda$49(List list) {
        this.arg$1 = list;
    }

    private static Func1 get$Lambda(List list) {
        return new FeedPresenter$$Lambda$49(list);
    }

    public static Func1 lambdaFactory$(List list) {
        return new FeedPresenter$$Lambda$49(list);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$null$41(this.arg$1, (String) obj);
    }
}
