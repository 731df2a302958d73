/*
 * Function bound to one presenter that maps each Bitmap it receives through
 * _lambda$loadBackground$25 and emits that method's result as the next item.
 */
package com.dorvania.app.feature.yubl.ui;

import android.graphics.Bitmap;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class LoadBackground25Func1 implements Func1 {
    private final YublPresenter presenter;

    private LoadBackground25Func1(YublPresenter presenter) {
        this.presenter = presenter;
    }

    private static Func1 create(YublPresenter presenter) {
        return new LoadBackground25Func1(presenter);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter) {
        return new LoadBackground25Func1(presenter);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        // A non-Bitmap item throws ClassCastException at this cast; null goes through unchanged.
        return this.presenter._lambda$loadBackground$25((Bitmap) obj);
    }
}
