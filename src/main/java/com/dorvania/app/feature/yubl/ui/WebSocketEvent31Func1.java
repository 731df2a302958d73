/*
 * Stateless function handing each websocket Event to the static
 * YublPresenter._lambda$webSocketEventObservable$31 and emitting what it returns; every caller
 * gets the same shared instance.
 */
package com.dorvania.app.feature.yubl.ui;

import com.dorvania.app.feature.yubl.api.websocket.model.Event;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class WebSocketEvent31Func1 implements Func1 {
    private static final WebSocketEvent31Func1 instance = new WebSocketEvent31Func1();

    private WebSocketEvent31Func1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$webSocketEventObservable$31((Event) obj);
    }
}
