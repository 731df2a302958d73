/*
 * Immutable background description created through its Builder, holding a color int and an
 * optional url. A color that is never set stays 0.
 */
package com.dorvania.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class YublBackground {
    private final int color;
    private final String url;

    private YublBackground(Builder builder) {
        color = builder.color;
        url = builder.url;
    }

    public int getColor() {
        return color;
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // A non-null url takes precedence, and color is printed only when no url was set. For
        // example, a builder given only color(0xFF0000) prints "color: 16711680".
        return url != null ?
                "url: " + url
                :
                "color: " + color;
    }

    public static final class Builder {
        private int color;
        private String url;

        public Builder() {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder url(@NonNull String url) {
            this.url = url;
            return this;
        }

        public YublBackground build() {
            return new YublBackground(this);
        }
    }
}
