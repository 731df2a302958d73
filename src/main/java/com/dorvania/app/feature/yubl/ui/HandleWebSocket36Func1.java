/*
 * Function bound to a presenter and one YublSyncState that, for each Boolean received, calls
 * _lambda$handleWebSocketEvent$36 with the stored state and that Boolean and emits the result.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class HandleWebSocket36Func1 implements Func1 {
    private final YublPresenter presenter;
    private final YublSyncState yublSyncState;

    private HandleWebSocket36Func1(YublPresenter presenter, YublSyncState yublSyncState) {
        this.presenter = presenter;
        // The state is captured once here, so every later call reuses this same YublSyncState
        // object.
        this.yublSyncState = yublSyncState;
    }

    private static Func1 create(YublPresenter presenter, YublSyncState yublSyncState) {
        return new HandleWebSocket36Func1(presenter, yublSyncState);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter, YublSyncState yublSyncState) {
        return new HandleWebSocket36Func1(presenter, yublSyncState);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$handleWebSocketEvent$36(this.yublSyncState, (Boolean) obj);
    }
}
