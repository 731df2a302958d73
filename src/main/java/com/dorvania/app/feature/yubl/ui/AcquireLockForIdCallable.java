/*
 * Wraps a state, an id and a concurrent map in a Callable whose call() passes all three to
 * YublPresenter._lambda$acquireLockForId$62 and returns that method's result.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

final class AcquireLockForIdCallable implements Callable {
    private final YublState state;
    private final String id;
    private final ConcurrentHashMap map;

    private AcquireLockForIdCallable(YublState state, String id, ConcurrentHashMap map) {
        this.state = state;
        this.id = id;
        this.map = map;
    }

    private static Callable get(YublState state, String id, ConcurrentHashMap map) {
        return new AcquireLockForIdCallable(state, id, map);
    }

    public static Callable create(YublState state, String id, ConcurrentHashMap map) {
        return new AcquireLockForIdCallable(state, id, map);
    }

    @Override
    @LambdaForm$Hidden
    public Object call() {
        // Any Throwable from the delegate, checked ones included, leaves call() unchanged, even
        // though this override declares no throws clause.
        try {
            return YublPresenter._lambda$acquireLockForId$62(state, id, map);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable unchanged without having to declare it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is to an erased type parameter, so it never fails here; the RuntimeException
        // return type only lets the caller end with throw rethrow(...).
        throw (T) thrown;
    }
}
