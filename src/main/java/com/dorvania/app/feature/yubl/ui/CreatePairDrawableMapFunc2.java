/*
 * Stateless RxJava two-argument function that joins a Drawable and a Map into one support-library
 * Pair for downstream steps.
 */
package com.dorvania.app.feature.yubl.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;

import java.util.Map;

import rx.functions.Func2;

final class CreatePairDrawableMapFunc2 implements Func2 {
    private static final CreatePairDrawableMapFunc2 instance = new CreatePairDrawableMapFunc2();

    private CreatePairDrawableMapFunc2() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // A wrong-typed argument throws ClassCastException; null passes both casts.
        return Pair.create((Drawable) obj, (Map) obj2);
    }
}
