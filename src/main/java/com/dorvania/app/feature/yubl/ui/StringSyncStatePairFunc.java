/*
 * A single shared, stateless Func2 that pairs a String with a YublSyncState, with the string
 * first.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;


import rx.functions.Func2;

final class StringSyncStatePairFunc implements Func2 {
    private static final StringSyncStatePairFunc instance = new StringSyncStatePairFunc();

    private StringSyncStatePairFunc() {
    }

    public static Func2 create() {
        return instance;
    }

    @Override
    public Object call(Object s, Object yublSyncState) {
        return Pair.create((String) s, (YublSyncState) yublSyncState);
    }
}
