/*
 * Function capturing a presenter, a YublState and a boolean flag; for each String it calls
 * _lambda$loadStickers$22 with the state, the flag and that String, emitting the result.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class LoadStickers22Func1 implements Func1 {
    private final YublPresenter presenter;
    private final YublState yublState;
    private final boolean flag;

    private LoadStickers22Func1(YublPresenter presenter, YublState yublState, boolean flag) {
        this.presenter = presenter;
        this.yublState = yublState;
        // The flag is fixed at creation, so the same value reaches every call; a different flag
        // needs a new instance.
        this.flag = flag;
    }

    private static Func1 create(YublPresenter presenter, YublState yublState, boolean flag) {
        return new LoadStickers22Func1(presenter, yublState, flag);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter, YublState yublState, boolean flag) {
        return new LoadStickers22Func1(presenter, yublState, flag);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$loadStickers$22(this.yublState, this.flag, (String) obj);
    }
}
