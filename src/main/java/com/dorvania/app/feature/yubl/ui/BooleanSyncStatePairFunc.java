/*
 * A single shared, stateless Func2 that joins a Boolean and a YublSyncState into one Pair, with
 * the Boolean first.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;


import rx.functions.Func2;

final class BooleanSyncStatePairFunc implements Func2 {
    private static final BooleanSyncStatePairFunc instance = new BooleanSyncStatePairFunc();

    private BooleanSyncStatePairFunc() {
    }

    public static Func2 create() {
        return instance;
    }

    @Override
    public Object call(Object aBoolean, Object yublSyncState) {
        // An argument of any other type throws ClassCastException; null arguments pass the casts
        // and land in the Pair.
        return Pair.create((Boolean) aBoolean, (YublSyncState) yublSyncState);
    }
}
