/*
 * Response wrapper carrying the list of per-element metadata entries, declared non-null.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

import java.util.List;

@AutoGson
public abstract class MetadataResponse {
    @NonNull public abstract List<ElementMetadata> elements();
}
