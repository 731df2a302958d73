package com.dorvania.app.feature.relations.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * Body of the reply to a follow request: {"action":"approve"|"reject"|"cancel"}.
 */
@AutoGson
public abstract class FollowRequestBody {

    @NonNull
    public static FollowRequestBody newInstance(@NonNull String action) {
        return new AutoValue_FollowRequestBody(action);
    }

    @NonNull
    protected abstract String action();
}
