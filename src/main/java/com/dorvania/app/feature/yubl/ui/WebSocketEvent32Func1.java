/*
 * Function capturing one YublSyncState; for each YublElementEvent it calls the static
 * YublPresenter._lambda$webSocketEventObservable$32 with that state and the event, emitting the
 * result.
 */
package com.dorvania.app.feature.yubl.ui;

import com.dorvania.app.feature.yubl.api.websocket.model.YublElementEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class WebSocketEvent32Func1 implements Func1 {
    /**
     * No presenter is held because the target is static; only this state is needed, and it stays
     * the same object for the instance's lifetime.
     */
    private final YublSyncState yublSyncState;

    private WebSocketEvent32Func1(YublSyncState yublSyncState) {
        this.yublSyncState = yublSyncState;
    }

    private static Func1 create(YublSyncState yublSyncState) {
        return new WebSocketEvent32Func1(yublSyncState);
    }

    public static Func1 lambdaFactory$(YublSyncState yublSyncState) {
        return new WebSocketEvent32Func1(yublSyncState);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$webSocketEventObservable$32(this.yublSyncState, (YublElementEvent) obj);
    }
}
