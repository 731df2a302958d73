/*
 * Keeps YublState objects in per-channel maps keyed by yubl id, held in a two-level
 * ConcurrentHashMap that is restored from the Cache under one fixed key at construction. Reads and
 * writes touch memory only. Nothing is persisted until save() writes the whole structure back, so
 * put() and clear(channel) are lost on restart unless save() follows.
 */
package com.dorvania.app.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.dorvania.app.feature.feed.FeedStateCache;
import com.dorvania.app.feature.yubl.ui.StateCache;
import com.dorvania.app.feature.yubl.ui.YublState;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class YublStateCache implements StateCache, FeedStateCache {

    private static final String CACHE_KEY = "yubl_states";

    private final Cache cache;
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, YublState>> channelToYublStateMap = new ConcurrentHashMap<>();

    public YublStateCache(@NonNull Cache cache) {

        this.cache = cache;

        // The Cache decodes by the TypeToken's generic Type; the raw Map class only fills the
        // class parameter.
        Class<Map> mapClass = Map.class;
        Type type = new TypeToken<Map<String, Map<String, YublState>>>() {
        }.getType();

        Map<String, Map<String, YublState>> cachedMap = cache.get(CACHE_KEY, mapClass, type);

        if (cachedMap != null) {
            for (Map.Entry<String, Map<String, YublState>> entry : cachedMap.entrySet()) {
                Map<String, YublState> value = entry.getValue();
                // Each restored inner map is copied into a ConcurrentHashMap, so later concurrent
                // puts go into concurrent maps rather than whatever map type Gson produced.
                channelToYublStateMap.put(entry.getKey(), new ConcurrentHashMap<>(value));
            }
        }
    }

    @Override
    @Nullable
    public YublState get(@NonNull String channel, @NonNull String yublId) {
        // Looking up an unknown channel creates and keeps an empty map for it, so even a get can
        // grow the structure.
        Map<String, YublState> yublStateMap = stateMapForChannel(channel);
        return yublStateMap.get(yublId);
    }

    @Override
    public void put(@NonNull YublState state) {
        Map<String, YublState> yublStateMap = stateMapForChannel(state.channel());
        yublStateMap.put(state.yubId(), state);
    }

    @Override
    public void save() {
        // Serializes every channel, including empty maps created by lookups.
        cache.put(CACHE_KEY, channelToYublStateMap);
    }

    @Override
    public void clear(@NonNull String channel) {
        channelToYublStateMap.remove(channel);
    }

    @NonNull
    private Map<String, YublState> stateMapForChannel(@NonNull String channel) {
        Map<String, YublState> yublStateMap = channelToYublStateMap.get(channel);
        if (yublStateMap == null) {
            // putIfAbsent followed by get means two threads racing on a new channel both end up
            // with the same inner map, so neither thread's puts are lost to a replaced map.
            channelToYublStateMap.putIfAbsent(channel, new ConcurrentHashMap<String, YublState>());
            yublStateMap = channelToYublStateMap.get(channel);
        }
        return yublStateMap;
    }

}
