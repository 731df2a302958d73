/*
 * Func1 that keeps a FeedViewContract and passes each incoming value, cast to Yubl, with that
 * contract to FeedPresenter._lambda$handleReportYubl$9, returning its result. An input that is not
 * a Yubl throws ClassCastException.
 */
package com.dorvania.app.feature.feed.ui;

import com.dorvania.app.views.yubl.model.Yubl;

import rx.functions.Func1;

final class ReportYublFunc implements Func1 {
    private final FeedViewContract contract;

    private ReportYublFunc(FeedViewContract feedViewContract) {
        this.contract = feedViewContract;
    }

    private static Func1 get$Lambda(FeedViewContract feedViewContract) {
        return new ReportYublFunc(feedViewContract);
    }

    public static Func1 lambdaFactory$(FeedViewContract feedViewContract) {
        return new ReportYublFunc(feedViewContract);
    }

    @Override
    public Object call(Object obj) {
        return FeedPresenter._lambda$handleReportYubl$9(this.contract, (Yubl) obj);
    }
}
