/*
 * Func1 bound to a presenter and a concurrent map that turns each incoming click op into whatever
 * the presenter's _lambda$null$55 returns for that map and op.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;

final class ClickOpMapFunc implements Func1 {
    private final YublPresenter presenter;
    private final ConcurrentHashMap map;

    private ClickOpMapFunc(YublPresenter presenter, ConcurrentHashMap map) {
        this.presenter = presenter;
        this.map = map;
    }

    private static Func1 get(YublPresenter presenter, ConcurrentHashMap map) {
        return new ClickOpMapFunc(presenter, map);
    }

    public static Func1 create(YublPresenter presenter, ConcurrentHashMap map) {
        return new ClickOpMapFunc(presenter, map);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object clickOp) {
        return presenter._lambda$null$55(map, (YublElementType.ClickOp) clickOp);
    }
}
