/*
 * Func1 capturing a Yubl; each input is cast to Void and passed after that Yubl to the static
 * FeedPresenter._lambda$null$8, whose result is returned.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class FeedPresenter$$Lambda$61 implements Func1 {
    private final Yubl arg$1;

    private FeedPresenter$$Lambda$61(Yubl yubl) {
        this.arg$1 = yubl;
    }

    private static Func1 get$Lambda(Yubl yubl) {
        return new FeedPresenter$$Lambda$61(yubl);
    }

    public static Func1 lambdaFactory$(Yubl yubl) {
        return new FeedPresenter$$Lambda$61(yubl);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Void has no instances, so null is the only value that passes this cast; any other value
        // throws ClassCastException.
        return FeedPresenter._lambda$null$8(this.arg$1, (Void) obj);
    }
}
