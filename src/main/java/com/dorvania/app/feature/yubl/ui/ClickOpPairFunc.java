/*
 * Func1 bound to a presenter and one click op that maps each incoming Pair through the presenter's
 * _lambda$null$52, with the op passed first.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class ClickOpPairFunc implements Func1 {
    private final YublPresenter presenter;
    private final YublElementType.ClickOp op;

    private ClickOpPairFunc(YublPresenter presenter, YublElementType.ClickOp op) {
        this.presenter = presenter;
        this.op = op;
    }

    private static Func1 get(YublPresenter presenter, YublElementType.ClickOp op) {
        return new ClickOpPairFunc(presenter, op);
    }

    public static Func1 create(YublPresenter presenter, YublElementType.ClickOp op) {
        return new ClickOpPairFunc(presenter, op);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object pair) {
        return presenter._lambda$null$52(op, (Pair) pair);
    }
}
