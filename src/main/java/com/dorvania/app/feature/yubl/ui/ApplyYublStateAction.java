/*
 * Holds a presenter, a sync state, a click op and a view contract. When it receives a value as an
 * RxJava Action1, it passes that value with the three captured values to the presenter's
 * _lambda$null$57 and returns nothing.
 */
package com.dorvania.app.feature.yubl.ui;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final class ApplyYublStateAction implements Action1 {
    private final YublPresenter presenter;
    private final YublSyncState state;
    private final YublElementType.ClickOp op;
    private final YublViewContract contract;

    private ApplyYublStateAction(YublPresenter presenter, YublSyncState state, YublElementType.ClickOp op, YublViewContract contract) {
        this.presenter = presenter;
        this.state = state;
        this.op = op;
        this.contract = contract;
    }

    private static Action1 get(YublPresenter presenter, YublSyncState state, YublElementType.ClickOp op, YublViewContract contract) {
        return new ApplyYublStateAction(presenter, state, op, contract);
    }

    public static Action1 create(YublPresenter presenter, YublSyncState state, YublElementType.ClickOp op, YublViewContract contract) {
        return new ApplyYublStateAction(presenter, state, op, contract);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object yublState) {
        presenter._lambda$null$57(state, op, contract, yublState);
    }
}
