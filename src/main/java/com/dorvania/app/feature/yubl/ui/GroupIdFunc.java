/*
 * A single shared, stateless Func1 that returns the groupId() of each YublElementType.ClickOp it
 * receives; any other input throws ClassCastException.
 */
package com.dorvania.app.feature.yubl.ui;


import rx.functions.Func1;

final class GroupIdFunc implements Func1 {
    private static final GroupIdFunc instance = new GroupIdFunc();

    private GroupIdFunc() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object clickOp) {
        return ((YublElementType.ClickOp) clickOp).groupId();
    }
}
