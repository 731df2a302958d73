/*
 * Func1 that captures one click op and, for each received value, returns
 * YublPresenter._lambda$null$59 applied to that op and the value.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class ClickOpFunc implements Func1 {
    private final YublElementType.ClickOp op;

    private ClickOpFunc(YublElementType.ClickOp op) {
        this.op = op;
    }

    private static Func1 get(YublElementType.ClickOp op) {
        return new ClickOpFunc(op);
    }

    public static Func1 create(YublElementType.ClickOp op) {
        return new ClickOpFunc(op);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object yublState) {
        return YublPresenter._lambda$null$59(op, yublState);
    }
}
