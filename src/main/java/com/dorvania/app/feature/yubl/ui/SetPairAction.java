/*
 * Action1 bound to one presenter that passes each received Pair to the presenter's _lambda$null$42
 * and returns nothing.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class SetPairAction implements Action1 {
    private final YublPresenter presenter;

    private SetPairAction(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Action1 get(YublPresenter presenter) {
        return new SetPairAction(presenter);
    }

    public static Action1 create(YublPresenter presenter) {
        return new SetPairAction(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object pair) {
        presenter._lambda$null$42((Pair) pair);
    }
}
