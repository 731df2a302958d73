/*
 * Stateless function returning the key of each Map.Entry it receives and dropping the value;
 * lambdaFactory$ returns one shared instance.
 */
package com.dorvania.app.feature.yubl.ui;

import java.util.Map;

import rx.functions.Func1;

final class SoundEntryKeyFunc1 implements Func1 {
    private static final SoundEntryKeyFunc1 instance = new SoundEntryKeyFunc1();

    private SoundEntryKeyFunc1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((Map.Entry) obj).getKey();
    }
}
