/*
 * Func1 bound only to a concurrent map that passes each click op, together with that map, to the
 * static YublPresenter._lambda$null$51.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;

final class ClickOpToMapFunc implements Func1 {
    private final ConcurrentHashMap map;

    private ClickOpToMapFunc(ConcurrentHashMap map) {
        this.map = map;
    }

    private static Func1 get(ConcurrentHashMap map) {
        return new ClickOpToMapFunc(map);
    }

    public static Func1 create(ConcurrentHashMap map) {
        return new ClickOpToMapFunc(map);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object clickOp) {
        return YublPresenter._lambda$null$51(map, (YublElementType.ClickOp) clickOp);
    }
}
