/*
 * Abstract JSON model with required id, from and to strings, plus a set of relationship status
 * string constants.
 */
package com.dorvania.app.feature.interactions.api.model;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.dorvania.app.data.api.json.AutoGson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Model class representing a relationship between two users.
 */
@AutoGson
public abstract class Relationship {

    public static final String FOLLOWING = "following";
    public static final String PENDING_APPROVAL = "pendingApproval";
    public static final String NOT_FOLLOWING = "notFollowing";
    public static final String BLOCKED = "blocked";
    public static final String PENDING_REQUEST = "pendingRequest";

    /**
     * This annotation has source retention, so it only lets lint check that an annotated String
     * holds one of the five constants above. Nothing enforces this at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FOLLOWING, PENDING_APPROVAL, NOT_FOLLOWING, BLOCKED, PENDING_REQUEST})
    public @interface Status {
    }

    @NonNull public abstract String id();

    @NonNull public abstract String from();

    @NonNull public abstract String to();

}
