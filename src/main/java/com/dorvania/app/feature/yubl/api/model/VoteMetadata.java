/*
 * One voting option with its vote count, plus the inherited update time.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

@AutoGson
public abstract class VoteMetadata extends TimedMetadata {
    @NonNull public abstract String option();
    public abstract int count();
}
