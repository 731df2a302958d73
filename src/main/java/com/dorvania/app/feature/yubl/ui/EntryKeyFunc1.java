/*
 * Stateless one-argument function that maps a Map.Entry to its key, for example turning each entry
 * of an iterated map into just its key.
 */
package com.dorvania.app.feature.yubl.ui;

import java.util.Map;

import rx.functions.Func1;

final class EntryKeyFunc1 implements Func1 {
    private static final EntryKeyFunc1 instance = new EntryKeyFunc1();

    private EntryKeyFunc1() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return ((Map.Entry) obj).getKey();
    }
}
