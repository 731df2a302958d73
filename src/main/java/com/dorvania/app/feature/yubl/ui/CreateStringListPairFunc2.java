/*
 * Stateless two-argument function that pairs a String with a List, letting a combining Rx operator
 * emit both as one Pair.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import java.util.List;

import rx.functions.Func2;

final class CreateStringListPairFunc2 implements Func2 {
    private static final CreateStringListPairFunc2 instance = new CreateStringListPairFunc2();

    private CreateStringListPairFunc2() {
    }

    /**
     * Returns the one shared instance, since no state is held.
     */
    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return Pair.create((String) obj, (List) obj2);
    }
}
