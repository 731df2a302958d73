/*
 * Action bound to one presenter that passes each YublSyncState it receives to
 * _lambda$handleWebSocketEvent$37 purely for its side effects, emitting nothing.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class HandleWebSocket37Action1 implements Action1 {
    private final YublPresenter presenter;

    private HandleWebSocket37Action1(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Action1 create(YublPresenter presenter) {
        return new HandleWebSocket37Action1(presenter);
    }

    /**
     * Each call returns a new instance tied to the given presenter.
     */
    public static Action1 lambdaFactory$(YublPresenter presenter) {
        return new HandleWebSocket37Action1(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.presenter._lambda$handleWebSocketEvent$37((YublSyncState) obj);
    }
}
