/*
 * A single shared Func1 that maps each Pair through the static YublPresenter._lambda$setYubl$4.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class SetYublPairFunc implements Func1 {
    private static final SetYublPairFunc instance = new SetYublPairFunc();

    private SetYublPairFunc() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object pair) {
        return YublPresenter._lambda$setYubl$4((Pair) pair);
    }
}
