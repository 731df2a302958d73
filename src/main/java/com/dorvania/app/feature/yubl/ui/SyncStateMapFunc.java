/*
 * Func1 bound to a presenter, one sync state and a concurrent map. For each String it receives, it
 * returns the presenter's _lambda$null$47 result for that state, map and string.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;

final class SyncStateMapFunc implements Func1 {
    private final YublPresenter presenter;
    /**
     * The state is the one seen when the function was made; later changes to sync state do not
     * reach an existing instance.
     */
    private final YublSyncState state;
    private final ConcurrentHashMap map;

    private SyncStateMapFunc(YublPresenter presenter, YublSyncState state, ConcurrentHashMap map) {
        this.presenter = presenter;
        this.state = state;
        this.map = map;
    }

    private static Func1 get(YublPresenter presenter, YublSyncState state, ConcurrentHashMap map) {
        return new SyncStateMapFunc(presenter, state, map);
    }

    public static Func1 create(YublPresenter presenter, YublSyncState state, ConcurrentHashMap map) {
        return new SyncStateMapFunc(presenter, state, map);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object s) {
        return presenter._lambda$null$47(state, map, (String) s);
    }
}
