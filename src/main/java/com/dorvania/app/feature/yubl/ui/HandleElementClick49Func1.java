/*
 * Function that captures a presenter, a view contract, a YublSyncState and a ConcurrentHashMap at
 * creation, then for each incoming Map calls _lambda$handleElementClick$49 with those three
 * captured values followed by the Map. The captured values are fixed per instance, so different
 * values need a freshly built instance.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Func1;

final class HandleElementClick49Func1 implements Func1 {
    private final YublPresenter presenter;
    private final YublViewContract yublViewContract;
    private final YublSyncState yublSyncState;
    /**
     * The same map object is passed on every call, so entries written during one call are seen by
     * later calls.
     */
    private final ConcurrentHashMap concurrentHashMap;

    private HandleElementClick49Func1(YublPresenter presenter, YublViewContract yublViewContract, YublSyncState yublSyncState, ConcurrentHashMap concurrentHashMap) {
        this.presenter = presenter;
        this.yublViewContract = yublViewContract;
        this.yublSyncState = yublSyncState;
        this.concurrentHashMap = concurrentHashMap;
    }

    private static Func1 create(YublPresenter presenter, YublViewContract yublViewContract, YublSyncState yublSyncState, ConcurrentHashMap concurrentHashMap) {
        return new HandleElementClick49Func1(presenter, yublViewContract, yublSyncState, concurrentHashMap);
    }

    public static Func1 lambdaFactory$(YublPresenter presenter, YublViewContract yublViewContract, YublSyncState yublSyncState, ConcurrentHashMap concurrentHashMap) {
        return new HandleElementClick49Func1(presenter, yublViewContract, yublSyncState, concurrentHashMap);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object obj) {
        return this.presenter._lambda$handleElementClick$49(this.yublViewContract, this.yublSyncState, this.concurrentHashMap, (Map) obj);
    }
}
