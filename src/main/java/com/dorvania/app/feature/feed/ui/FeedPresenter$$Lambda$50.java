/*
 * Func1 capturing a String; each Yubl input is passed with that string to the static
 * FeedPresenter._lambda$null$40, whose result is returned.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$50 implements Func1 {
    /**
     * Fixed for the adapter's lifetime, so one adapter always pairs its inputs with the same
     * string.
     */
    private final String arg$1;

    private FeedPresenter$$Lambda$50(String str) {
        this.arg$1 = str;
    }

    private static Func1 get$Lambda(String str) {
        return new FeedPresenter$$Lambda$50(str);
    }

    public static Func1 lambdaFactory$(String str) {
        return new FeedPresenter$$Lambda$50(str);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return FeedPresenter._lambda$null$40(this.arg$1, (Yubl) obj);
    }
}
