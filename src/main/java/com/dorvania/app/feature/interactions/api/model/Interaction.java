/*
 * Abstract JSON model for an interaction that adds a required user to the timing metadata
 * inherited from TimedMetadata.
 */
package com.dorvania.app.feature.interactions.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;
import com.dorvania.app.feature.yubl.api.model.TimedMetadata;
import com.dorvania.app.feature.yubl.api.model.User;

@AutoGson
public abstract class Interaction extends TimedMetadata {

    @NonNull public abstract User user();

}
