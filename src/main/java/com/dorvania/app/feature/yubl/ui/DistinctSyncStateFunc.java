/*
 * A single shared Func1 that maps each YublSyncState through the static
 * YublPresenter._lambda$getDistinctSyncState$50.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class DistinctSyncStateFunc implements Func1 {
    private static final DistinctSyncStateFunc instance = new DistinctSyncStateFunc();

    private DistinctSyncStateFunc() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object yublSyncState) {
        return YublPresenter._lambda$getDistinctSyncState$50((YublSyncState) yublSyncState);
    }
}
