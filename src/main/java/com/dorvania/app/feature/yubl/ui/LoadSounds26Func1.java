/*
 * Stateless function that feeds each Map.Entry to the static YublPresenter._lambda$loadSounds$26
 * and emits what it returns; one shared instance serves all callers.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Map;

import rx.functions.Func1;

final class LoadSounds26Func1 implements Func1 {
    private static final LoadSounds26Func1 instance = new LoadSounds26Func1();

    private LoadSounds26Func1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$loadSounds$26((Map.Entry) obj);
    }
}
