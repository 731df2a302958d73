/*
 * Stateless function that passes each Pair to the static YublPresenter._lambda$loadSounds$28 and
 * emits its result; lambdaFactory$ always hands back the same shared instance.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class LoadSounds28Func1 implements Func1 {
    private static final LoadSounds28Func1 instance = new LoadSounds28Func1();

    private LoadSounds28Func1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$loadSounds$28((Pair) obj);
    }
}
