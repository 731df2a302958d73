/*
 * Func1 bound to a presenter and a view contract that maps each incoming Pair through the
 * presenter's _lambda$setYubl$17 and emits its result.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class SetYublViewFunc implements Func1 {
    private final YublPresenter presenter;
    /**
     * The contract is fixed at creation, so results always go through the view given to create,
     * not one looked up later.
     */
    private final YublViewContract contract;

    private SetYublViewFunc(YublPresenter presenter, YublViewContract contract) {
        this.presenter = presenter;
        this.contract = contract;
    }

    private static Func1 get(YublPresenter presenter, YublViewContract contract) {
        return new SetYublViewFunc(presenter, contract);
    }

    public static Func1 create(YublPresenter presenter, YublViewContract contract) {
        return new SetYublViewFunc(presenter, contract);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object pair) {
        return presenter._lambda$setYubl$17(contract, (Pair) pair);
    }
}
