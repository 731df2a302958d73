/*
 * A single shared, stateless Func2 that pairs a StatusResponse with a YublSyncState, with the
 * response first.
 */
package com.dorvania.app.feature.yubl.ui;

import android.support.v4.util.Pair;

import com.dorvania.app.feature.yubl.api.model.StatusResponse;


import rx.functions.Func2;

final class StatusSyncPairFunc implements Func2 {
    private static final StatusSyncPairFunc instance = new StatusSyncPairFunc();

    private StatusSyncPairFunc() {
    }

    public static Func2 create() {
        return instance;
    }

    @Override
    public Object call(Object statusResponse, Object yublSyncState) {
        return Pair.create((StatusResponse) statusResponse, (YublSyncState) yublSyncState);
    }
}
