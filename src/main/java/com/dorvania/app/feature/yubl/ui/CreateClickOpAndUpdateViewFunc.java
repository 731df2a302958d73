/*
 * Func1 bound to a presenter and a concurrent map that hands each incoming Pair to the presenter's
 * _lambda$createClickOpAndUpdateView$60 and emits its result.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;

final class CreateClickOpAndUpdateViewFunc implements Func1 {
    private final YublPresenter presenter;
    private final ConcurrentHashMap map;

    private CreateClickOpAndUpdateViewFunc(YublPresenter presenter, ConcurrentHashMap map) {
        this.presenter = presenter;
        this.map = map;
    }

    private static Func1 get(YublPresenter presenter, ConcurrentHashMap map) {
        return new CreateClickOpAndUpdateViewFunc(presenter, map);
    }

    public static Func1 create(YublPresenter presenter, ConcurrentHashMap map) {
        return new CreateClickOpAndUpdateViewFunc(presenter, map);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object pair) {
        return presenter._lambda$createClickOpAndUpdateView$60(map, (Pair) pair);
    }
}
