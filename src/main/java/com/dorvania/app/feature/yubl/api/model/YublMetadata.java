/*
 * Timestamped metadata naming a user; the update time comes from TimedMetadata.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class YublMetadata extends TimedMetadata {
    @NonNull public abstract User user();
}
