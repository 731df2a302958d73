/*
 * Function that holds one presenter and forwards each YublSyncState it receives to that
 * presenter's _lambda$getMetadata$44, returning whatever that method yields.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class GetMetadata44Func1 implements Func1 {
    private final YublPresenter presenter;

    private GetMetadata44Func1(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Func1 create(YublPresenter presenter) {
        return new GetMetadata44Func1(presenter);
    }

    /**
     * Builds a new instance per call, because each one wraps the presenter passed in.
     */
    public static Func1 lambdaFactory$(YublPresenter presenter) {
        return new GetMetadata44Func1(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$getMetadata$44((YublSyncState) obj);
    }
}
