/*
 * Function bound to one presenter that casts each item to Boolean and maps it through
 * _lambda$setYubl$3, emitting that method's result.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class SetYubl3Func1 implements Func1 {
    private final YublPresenter presenter;

    private SetYubl3Func1(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Func1 create(YublPresenter presenter) {
        return new SetYubl3Func1(presenter);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter) {
        return new SetYubl3Func1(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A non-Boolean item fails here with ClassCastException before the presenter is reached.
        return this.presenter._lambda$setYubl$3((Boolean) obj);
    }
}
