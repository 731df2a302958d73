/*
 * Stateless two-argument function that packs two Strings into a Pair, the first argument as first
 * and the second as second.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;


import rx.functions.Func2;

final class CreateStringPairFunc2 implements Func2 {
    private static final CreateStringPairFunc2 instance = new CreateStringPairFunc2();

    private CreateStringPairFunc2() {
    }

    /**
     * Every call yields the same shared instance.
     */
    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        return Pair.create((String) obj, (String) obj2);
    }
}
