/*
 * Func1 bound to a presenter and one click op that turns a received Throwable into whatever the
 * presenter's _lambda$null$54 returns for that op and error.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class ClickOpThrowableFunc implements Func1 {
    private final YublPresenter presenter;
    private final YublElementType.ClickOp op;

    private ClickOpThrowableFunc(YublPresenter presenter, YublElementType.ClickOp op) {
        this.presenter = presenter;
        this.op = op;
    }

    private static Func1 get(YublPresenter presenter, YublElementType.ClickOp op) {
        return new ClickOpThrowableFunc(presenter, op);
    }

    public static Func1 create(YublPresenter presenter, YublElementType.ClickOp op) {
        return new ClickOpThrowableFunc(presenter, op);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object throwable) {
        return presenter._lambda$null$54(op, (Throwable) throwable);
    }
}
