/*
 * Action that pushes each YublSyncState it receives into a captured BehaviorSubject, so that
 * subject's subscribers get it and it becomes the latest value replayed to later subscribers.
 */
package com.dorvania.app.feature.yubl.ui;


import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

final class SubjectOnNextAction1 implements Action1 {
    private final BehaviorSubject behaviorSubject;

    private SubjectOnNextAction1(BehaviorSubject behaviorSubject) {
        this.behaviorSubject = behaviorSubject;
    }

    private static Action1 create(BehaviorSubject behaviorSubject) {
        return new SubjectOnNextAction1(behaviorSubject);
    }

    public static Action1 lambdaFactory$(BehaviorSubject behaviorSubject) {
        return new SubjectOnNextAction1(behaviorSubject);
    }

    @Override
    public void call(Object obj) {
        // The cast fails for items that are not YublSyncState.
        this.behaviorSubject.onNext((YublSyncState) obj);
    }
}
