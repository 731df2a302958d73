/*
 * Stateless two-argument function pairing a String with a YublSyncState so both travel downstream
 * together as one Pair.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;


import rx.functions.Func2;

final class CreateStringSyncStatePairFunc2 implements Func2 {
    private static final CreateStringSyncStatePairFunc2 instance = new CreateStringSyncStatePairFunc2();

    private CreateStringSyncStatePairFunc2() {
    }

    public static Func2 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj, Object obj2) {
        // The cast fails with ClassCastException if the second value is not a YublSyncState.
        return Pair.create((String) obj, (YublSyncState) obj2);
    }
}
