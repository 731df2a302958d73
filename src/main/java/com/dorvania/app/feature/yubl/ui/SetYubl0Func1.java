/*
 * Stateless function passing each item, of any type and without a cast, to the static
 * YublPresenter._lambda$setYubl$0 and emitting its return value.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class SetYubl0Func1 implements Func1 {
    private static final SetYubl0Func1 instance = new SetYubl0Func1();

    private SetYubl0Func1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return YublPresenter._lambda$setYubl$0(obj);
    }
}
