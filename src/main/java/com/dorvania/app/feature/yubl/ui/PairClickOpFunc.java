/*
 * A single shared Func1 that maps each Pair through the static YublPresenter._lambda$null$43 and
 * emits the result.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class PairClickOpFunc implements Func1 {
    private static final PairClickOpFunc instance = new PairClickOpFunc();

    private PairClickOpFunc() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object pair) {
        return YublPresenter._lambda$null$43((Pair) pair);
    }
}
