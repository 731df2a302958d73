package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * Represents some user data, and a location, in the
 * format the server returns it in.
 */
@AutoGson
public abstract class SharedLocation extends TimedMetadata {

    /**
     * Adds a place and a user to the update time inherited from TimedMetadata.
     */
    @NonNull public abstract Location location();
    @NonNull public abstract User user();
}
