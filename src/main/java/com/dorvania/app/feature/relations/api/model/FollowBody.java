package com.dorvania.app.feature.relations.api.model;

import android.support.annotation.NonNull;

import com.dorvania.app.data.api.json.AutoGson;

/**
 * Body of the follow and unfollow requests: {"user_id":"<target user id>"}.
 */
@AutoGson
public abstract class FollowBody {

    @NonNull
    public static FollowBody newInstance(@NonNull String userId) {
        return new AutoValue_FollowBody(userId);
    }

    @NonNull
    protected abstract String user_id();
}
