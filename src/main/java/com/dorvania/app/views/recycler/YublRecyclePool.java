/*
 * Keeps recyclables in per-type lists: put appends to the list for the object's type, and get
 * removes the most recently added one, so reuse is last-in, first-out within a type. Both paths go
 * through getTypePool, which creates an empty list the first time a type is seen.
 */
package com.dorvania.app.views.recycler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.app.toolbox.CollectionUtils;
import com.dorvania.app.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YublRecyclePool implements RecyclePool {

    private static final String TAG = "YublRecyclePool";
    @NonNull
    private final Map<String, List<Recyclable>> pool = new HashMap<>();
    @NonNull
    private final Logger logger;

    public YublRecyclePool(@NonNull Logger logger) {
        this.logger = logger;
    }

    @Override
    public void put(@NonNull Recyclable recyclable) {
        List<Recyclable> typePool = getTypePool(recyclable.type());
        // The same object put twice is stored twice and can be handed out twice.
        typePool.add(recyclable);
        logger.debug(TAG, "Adding view to recycle pool, type = " + recyclable.type());
    }

    @Override
    @Nullable
    public Recyclable get(@NonNull String type) {
        List<Recyclable> typePool = getTypePool(type);
        Recyclable recyclable;
        if (CollectionUtils.isEmpty(typePool)) {
            recyclable = null;
        } else {
            // Taking from the end avoids shifting the ArrayList; e.g. after putting A and then B
            // of one type, get returns B, then A, then null.
            recyclable = typePool.remove(typePool.size() - 1);
            logger.debug(TAG, "Recycled type = " + recyclable.type());
        }
        return recyclable;
    }

    @NonNull
    private List<Recyclable> getTypePool(@NonNull String type) {
        // Creates the list lazily, so even a get for a type never put adds an empty entry.
        if (pool.get(type) == null) {
            pool.put(type, new ArrayList<Recyclable>());
        }
        return pool.get(type);
    }
}
