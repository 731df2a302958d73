/*
 * Action1 bound to one presenter that passes each received Throwable to the presenter's
 * _lambda$null$39 and returns nothing.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class LogThrowable39Action implements Action1 {
    private final YublPresenter presenter;

    private LogThrowable39Action(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Action1 get(YublPresenter presenter) {
        return new LogThrowable39Action(presenter);
    }

    public static Action1 create(YublPresenter presenter) {
        return new LogThrowable39Action(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object throwable) {
        presenter._lambda$null$39((Throwable) throwable);
    }
}
