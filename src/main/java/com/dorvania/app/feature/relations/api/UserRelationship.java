/*
 * Abstract value type describing another user's profile fields and follow state, with
 * AutoValue_UserRelationship supplying the implementation. New instances come from newInstance and
 * edited ones from copy(), both starting from the private builder(); the int constants give the
 * values relationship() is expected to hold.
 */
package com.dorvania.app.feature.relations.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class UserRelationship {

    /**
     * Always starts hasPendingRequest as false, so a fresh instance shows no pending request until
     * a copy changes it; build() throws IllegalStateException if a required string is null.
     */
    @NonNull public static UserRelationship newInstance(
            @NonNull String userId,
            @NonNull String username,
            @NonNull String firstName,
            @NonNull String lastName,
            @Nullable String profileImage,
            @NonNull String timestamp,
            @RelationshipType int relationship,
            boolean hasRequestToFollowYou) {
        return builder()
                .username(username)
                .firstName(firstName)
                .lastName(lastName)
                .userId(userId)
                .profileImage(profileImage)
                .timestamp(timestamp)
                .hasPendingRequest(false)
                .hasRequestToFollowYou(hasRequestToFollowYou)
                .relationship(relationship)
                .build();
    }

    /**
     * Returns a builder preloaded with every current value rather than a finished object, so the
     * caller changes the fields it needs and calls build(); this instance is left unchanged.
     */
    @NonNull Builder copy() {
        return builder()
                .username(username())
                .userId(userId())
                .firstName(firstName())
                .lastName(lastName())
                .profileImage(profileImage())
                .timestamp(timestamp())
                .hasPendingRequest(hasPendingRequest())
                .hasRequestToFollowYou(hasRequestToFollowYou())
                .relationship(relationship());
    }

    /**
     * Always the no-argument builder, which starts with every property unset.
     */
    @NonNull private static Builder builder() {
        return new AutoValue_UserRelationship.Builder();
    }

    @NonNull public abstract String userId();

    @NonNull public abstract String username();

    @NonNull public abstract String firstName();

    @NonNull public abstract String lastName();

    @Nullable public abstract String profileImage();

    @NonNull public abstract String timestamp();

    @NonNull public abstract @RelationshipType int relationship();

    public abstract boolean hasRequestToFollowYou();

    public abstract boolean hasPendingRequest();

    /**
     * Setters return the builder for chaining; only relationship, hasRequestToFollowYou and build
     * are public, the rest stay package-private.
     */
    abstract static class Builder {

        abstract Builder userId(@NonNull String userId);

        abstract Builder username(@NonNull String username);

        abstract Builder firstName(@NonNull String firstName);

        abstract Builder lastName(@Nullable String lastName);

        abstract Builder profileImage(@Nullable String profileImage);

        abstract Builder timestamp(@NonNull String timestamp);

        public abstract Builder relationship(@RelationshipType int relationship);

        public abstract Builder hasRequestToFollowYou(boolean hasRequestToFollowYou);

        abstract Builder hasPendingRequest(boolean hasPendingRequest);

        public abstract UserRelationship build();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RelationshipType {}

    public static final int RELATIONSHIP_NONE = 0;
    public static final int RELATIONSHIP_FOLLOWING = 1;
    public static final int RELATIONSHIP_PENDING = 2;
    public static final int RELATIONSHIP_BLOCKED = 3;
}
