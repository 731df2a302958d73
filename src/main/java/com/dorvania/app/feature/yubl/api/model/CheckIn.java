/*
 * Abstract check-in model that adds a required User to the timed fields it inherits from
 * TimedMetadata.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class CheckIn extends TimedMetadata {

    @NonNull public abstract User user();

}
