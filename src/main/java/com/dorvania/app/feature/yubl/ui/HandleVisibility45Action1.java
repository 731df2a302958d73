/*
 * Side-effect action holding a view contract; for each Boolean emitted it calls the static
 * YublPresenter._lambda$handleVisibility$45 with that view and the value, returning nothing.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class HandleVisibility45Action1 implements Action1 {
    private final YublViewContract yublViewContract;

    private HandleVisibility45Action1(YublViewContract yublViewContract) {
        this.yublViewContract = yublViewContract;
    }

    private static Action1 create(YublViewContract yublViewContract) {
        return new HandleVisibility45Action1(yublViewContract);
    }

    public static Action1 lambdaFactory$(YublViewContract yublViewContract) {
        return new HandleVisibility45Action1(yublViewContract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // No presenter instance is needed since the target method is static; a non-Boolean input
        // throws ClassCastException.
        YublPresenter._lambda$handleVisibility$45(this.yublViewContract, (Boolean) obj);
    }
}
