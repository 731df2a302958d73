/*
 * Declares a store that takes recyclables and hands one back by type, or null when it holds none
 * of that type.
 */
package com.dorvania.app.views.recycler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface RecyclePool {

    void put(@NonNull Recyclable recyclable);

    @Nullable
    Recyclable get(@NonNull String type);
}
