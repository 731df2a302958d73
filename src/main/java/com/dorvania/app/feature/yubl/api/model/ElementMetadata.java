/*
 * Abstract per-element metadata model that keeps the voted_by_me accessor protected and exposes it
 * through the public votedByMe() method.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class ElementMetadata {

    @NonNull public abstract String id();
    @NonNull public abstract Metadata metadata();
    @NonNull protected abstract String voted_by_me();

    @NonNull public String votedByMe() {
        return voted_by_me();
    }

}
