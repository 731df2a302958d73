/*
 * Func1 bound to an id and a Yubl that maps each MetadataResponse through the static
 * YublPresenter._lambda$null$40, together with the captured id and Yubl.
 */
package com.dorvania.app.feature.yubl.ui;

import com.dorvania.app.feature.yubl.api.model.MetadataResponse;
import com.dorvania.app.views.yubl.model.Yubl;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class MetadataYublFunc implements Func1 {
    private final String id;
    private final Yubl yubl;

    private MetadataYublFunc(String id, Yubl yubl) {
        this.id = id;
        this.yubl = yubl;
    }

    private static Func1 get(String id, Yubl yubl) {
        return new MetadataYublFunc(id, yubl);
    }

    public static Func1 create(String id, Yubl yubl) {
        return new MetadataYublFunc(id, yubl);
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object metadataResponse) {
        return YublPresenter._lambda$null$40(id, yubl, (MetadataResponse) metadataResponse);
    }
}
