/*
 * Abstract timed model that adds a single entry count.
 */
package com.dorvania.app.feature.yubl.api.model;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class LocationMetadata extends TimedMetadata {

    public abstract int count();

}
