/*
 * Action0 bound to a concurrent map and one click op that, when invoked with no arguments, calls
 * the static YublPresenter._lambda$releaseLock$61 with both.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Action0;

final class ReleaseLockAction implements Action0 {
    private final ConcurrentHashMap map;
    /**
     * The op is fixed when the action is made, so every call acts on the same map and op pair.
     */
    private final YublElementType.ClickOp op;

    private ReleaseLockAction(ConcurrentHashMap map, YublElementType.ClickOp op) {
        this.map = map;
        this.op = op;
    }

    private static Action0 get(ConcurrentHashMap map, YublElementType.ClickOp op) {
        return new ReleaseLockAction(map, op);
    }

    public static Action0 create(ConcurrentHashMap map, YublElementType.ClickOp op) {
        return new ReleaseLockAction(map, op);
    }

    @Override
    @LambdaForm$Hidden
    public void call() {
        YublPresenter._lambda$releaseLock$61(map, op);
    }
}
