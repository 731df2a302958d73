/*
 * Stateless function that passes each Pair to the static YublPresenter._lambda$loadStickers$23 and
 * emits what it returns; lambdaFactory$ always yields the same shared instance.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class LoadStickers23Func1 implements Func1 {
    private static final LoadStickers23Func1 instance = new LoadStickers23Func1();

    private LoadStickers23Func1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$loadStickers$23((Pair) obj);
    }
}
