/*
 * Immutable top-level post model holding its elements, background, creator and sharing details
 * such as the share count, whether the current user shared it, by whom and when. New instances
 * come from builder, and changed copies from copyBuilder, which seeds a Builder from an existing
 * Yubl so single fields can be replaced before build.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.dorvania.app.data.api.json.AutoGson;

import java.util.List;

/**
 * Top level Yubl object.
 */
@AutoGson
@SuppressWarnings("unused")
public abstract class Yubl {

    @Nullable
    public abstract String timestamp ();

    public abstract int version ();

    @NonNull
    public abstract String yublType ();

    @NonNull
    public abstract String thumbUrl ();

    public abstract int shareCount ();

    public abstract boolean sharedByMe ();

    @NonNull
    public abstract List<Element> elements ();

    @NonNull
    public abstract String id ();

    @NonNull
    public abstract Background background ();

    @Nullable
    public abstract String sharedAt ();

    @NonNull
    public abstract String created ();

    @NonNull
    public abstract Profile creator ();

    @Nullable
    public abstract Profile sharedBy ();

    @NonNull
    public static Builder builder() {
        return new AutoValue_Yubl.Builder();
    }

    @NonNull
    public static Builder copyBuilder(@NonNull final Yubl value) {
        // The copy refers to the same element list and profile objects as the source, because
        // AutoValue copies field references rather than their contents.
        return new AutoValue_Yubl.Builder(value);
    }

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder timestamp (@NonNull final String value);

        public abstract Builder background (final Background value);

        public abstract Builder elements (final List<Element> value);

        public abstract Builder id (@NonNull final String value);

        public abstract Builder version (final int value);

        public abstract Builder yublType (@NonNull String value);

        public abstract Builder thumbUrl (@NonNull String value);

        public abstract Builder shareCount (final int value);

        public abstract Builder sharedByMe (final boolean value);

        public abstract Builder sharedAt (@Nullable String value);

        public abstract Builder created (@NonNull String value);

        public abstract Builder creator (@NonNull final Profile value);

        public abstract Builder sharedBy (@NonNull final Profile value);

        /**
         * Throws IllegalStateException if any property other than the nullable timestamp, sharedAt
         * and sharedBy was never set.
         */
        public abstract Yubl build();
    }
}
