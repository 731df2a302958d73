/*
 * Action1 bound to one presenter that passes each received Throwable to the presenter's
 * _lambda$null$58 and returns nothing.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class SetYublErrorAction implements Action1 {
    private final YublPresenter presenter;

    private SetYublErrorAction(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Action1 get(YublPresenter presenter) {
        return new SetYublErrorAction(presenter);
    }

    public static Action1 create(YublPresenter presenter) {
        return new SetYublErrorAction(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object throwable) {
        presenter._lambda$null$58((Throwable) throwable);
    }
}
