/*
 * Function bound to one presenter that hands each incoming Pair to _lambda$handleBadgeClick$46 and
 * passes on its result; the Pair's element types are not checked here.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class HandleBadgeClick46Func1 implements Func1 {
    private final YublPresenter presenter;

    private HandleBadgeClick46Func1(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Func1 create(YublPresenter presenter) {
        return new HandleBadgeClick46Func1(presenter);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter) {
        return new HandleBadgeClick46Func1(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // Only the outer Pair is cast; a non-Pair input throws ClassCastException.
        return this.presenter._lambda$handleBadgeClick$46((Pair) obj);
    }
}
