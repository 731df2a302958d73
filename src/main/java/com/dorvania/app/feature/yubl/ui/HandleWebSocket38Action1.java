/*
 * Action bound to one presenter that forwards each Throwable it receives to
 * _lambda$handleWebSocketEvent$38, so that method decides what happens with the error.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class HandleWebSocket38Action1 implements Action1 {
    private final YublPresenter presenter;

    private HandleWebSocket38Action1(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Action1 create(YublPresenter presenter) {
        return new HandleWebSocket38Action1(presenter);
    }

    public static Action1 lambdaFactory$(YublPresenter presenter) {
        return new HandleWebSocket38Action1(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Input must be a Throwable or null; anything else makes the cast throw
        // ClassCastException.
        this.presenter._lambda$handleWebSocketEvent$38((Throwable) obj);
    }
}
