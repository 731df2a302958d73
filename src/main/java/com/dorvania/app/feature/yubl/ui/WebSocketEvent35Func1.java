/*
 * Function capturing a presenter and a view contract; for each YublElementEvent it calls
 * _lambda$webSocketEventObservable$35 with the view first and the event second, emitting whatever
 * comes back.
 */
package com.dorvania.app.feature.yubl.ui;

import com.dorvania.app.feature.yubl.api.websocket.model.YublElementEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class WebSocketEvent35Func1 implements Func1 {
    private final YublPresenter presenter;
    private final YublViewContract yublViewContract;

    private WebSocketEvent35Func1(YublPresenter presenter, YublViewContract yublViewContract) {
        this.presenter = presenter;
        this.yublViewContract = yublViewContract;
    }

    private static Func1 create(YublPresenter presenter, YublViewContract yublViewContract) {
        return new WebSocketEvent35Func1(presenter, yublViewContract);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter, YublViewContract yublViewContract) {
        // A new instance per call ties the function to this specific presenter and view, so events
        // are routed to the view given here.
        return new WebSocketEvent35Func1(presenter, yublViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$webSocketEventObservable$35(this.yublViewContract, (YublElementEvent) obj);
    }
}
