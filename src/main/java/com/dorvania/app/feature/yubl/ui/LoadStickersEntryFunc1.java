/*
 * Stateless function that feeds each Map.Entry to the static YublPresenter._lambda$loadStickers$21
 * and emits its return value; lambdaFactory$ always returns the one shared instance.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Map;

import rx.functions.Func1;

final class LoadStickersEntryFunc1 implements Func1 {
    private static final LoadStickersEntryFunc1 instance = new LoadStickersEntryFunc1();

    private LoadStickersEntryFunc1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$loadStickers$21((Map.Entry) obj);
    }
}
