/*
 * A single shared Func2 that combines a YublState and a YublSyncState through the static
 * YublPresenter._lambda$null$41.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func2;

final class StateSyncStateFunc implements Func2 {
    private static final StateSyncStateFunc instance = new StateSyncStateFunc();

    private StateSyncStateFunc() {
    }

    public static Func2 create() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object yublState, Object yublSyncState) {
        return YublPresenter._lambda$null$41((YublState) yublState, (YublSyncState) yublSyncState);
    }
}
