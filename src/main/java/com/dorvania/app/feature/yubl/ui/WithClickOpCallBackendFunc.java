/*
 * Func1 bound to a presenter and a concurrent map that turns each GroupedObservable into whatever
 * the presenter's _lambda$withClickOpCallBackend$56 returns for that map and group.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;
import rx.observables.GroupedObservable;

final class WithClickOpCallBackendFunc implements Func1 {
    private final YublPresenter presenter;
    /**
     * All groups handled by one instance share this map, so state the presenter keeps in it is
     * visible across groups.
     */
    private final ConcurrentHashMap map;

    private WithClickOpCallBackendFunc(YublPresenter presenter, ConcurrentHashMap map) {
        this.presenter = presenter;
        this.map = map;
    }

    private static Func1 get(YublPresenter presenter, ConcurrentHashMap map) {
        return new WithClickOpCallBackendFunc(presenter, map);
    }

    public static Func1 create(YublPresenter presenter, ConcurrentHashMap map) {
        return new WithClickOpCallBackendFunc(presenter, map);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object groupedObservable) {
        return presenter._lambda$withClickOpCallBackend$56(map, (GroupedObservable) groupedObservable);
    }
}
