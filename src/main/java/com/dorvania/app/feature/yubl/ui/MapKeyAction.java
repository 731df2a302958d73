/*
 * Action1 bound to a presenter and a plain Map that, for each String received, calls the
 * presenter's _lambda$null$48 with that map and string.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Map;

import rx.functions.Action1;

final class MapKeyAction implements Action1 {
    private final YublPresenter presenter;
    /**
     * Declared as Map rather than ConcurrentHashMap, so any map implementation can be passed in.
     */
    private final Map map;

    private MapKeyAction(YublPresenter presenter, Map map) {
        this.presenter = presenter;
        this.map = map;
    }

    private static Action1 get(YublPresenter presenter, Map map) {
        return new MapKeyAction(presenter, map);
    }

    public static Action1 create(YublPresenter presenter, Map map) {
        return new MapKeyAction(presenter, map);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object s) {
        presenter._lambda$null$48(map, (String) s);
    }
}
