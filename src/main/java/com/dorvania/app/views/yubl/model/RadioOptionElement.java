/*
 * Immutable value type for one radio-group option, combining button, text and colour properties
 * with a vote count and whether the current user voted for it. toBuilder returns a Builder seeded
 * with this option's values, and setting fields and calling build yields a new option while the
 * original stays unchanged.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.dorvania.app.data.api.json.AutoGson;

/**
 * A single option within a radio group element.
 *
 * @see Element
 */
@SuppressWarnings("unused")
@AutoGson
public abstract class RadioOptionElement extends Element implements Button, Text, ColorElement {

    @NonNull
    public abstract Builder toBuilder ();

    /**
     * AutoValue pairs each setter with the property of the same name, so names like centerX and
     * elementId must match accessors declared on the supertypes.
     */
    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder elementId (String elementId);

        public abstract Builder elementType (String elementType);

        public abstract Builder width (float width);

        public abstract Builder rotation (float rotation);

        public abstract Builder scale (float scale);

        public abstract Builder centerX (float compositeValueX);

        public abstract Builder text (String text);

        public abstract Builder centerY (float compositeValueY);

        public abstract Builder backgroundColor (String backGroundColor);

        public abstract Builder height (float height);

        public abstract Builder color (String color);

        public abstract Builder fontName (String fontName);

        public abstract Builder count (int count);

        public abstract Builder votedByMe (boolean votedByMe);

        public abstract RadioOptionElement build ();

    }

}
