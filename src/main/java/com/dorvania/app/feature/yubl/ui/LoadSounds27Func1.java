/*
 * Function holding a presenter and one YublState; each String it receives is passed, after that
 * state, to _lambda$loadSounds$27, whose result becomes the emitted item.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class LoadSounds27Func1 implements Func1 {
    private final YublPresenter presenter;
    private final YublState yublState;

    private LoadSounds27Func1(YublPresenter presenter, YublState yublState) {
        this.presenter = presenter;
        // Kept as a reference, so the presenter gets the same YublState object given at creation
        // on every call.
        this.yublState = yublState;
    }

    private static Func1 create(YublPresenter presenter, YublState yublState) {
        return new LoadSounds27Func1(presenter, yublState);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter, YublState yublState) {
        return new LoadSounds27Func1(presenter, yublState);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$loadSounds$27(this.yublState, (String) obj);
    }
}
