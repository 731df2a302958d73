/*
 * Abstract value type holding a list of vote metadata plus location and check-in metadata, both of
 * which use the same type.
 */
package com.dorvania.app.feature.yubl.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

import java.util.List;

@AutoGson
public abstract class Metadata {
    @NonNull public abstract List<VoteMetadata> votes();
    @NonNull public abstract LocationMetadata locations();
    @NonNull public abstract LocationMetadata checkins();
}
