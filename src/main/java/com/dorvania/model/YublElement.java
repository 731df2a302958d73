/*
 * Abstract base for elements placed on a yubl, holding a type, an id and geometry: width, height,
 * center, scale, rotation and alpha. Each concrete subclass pairs with a Builder subclass that
 * supplies getThis and build. Because the setters return the concrete builder type, chained calls
 * keep subclass methods available. Elements are immutable once built. They compare equal only when
 * they share a runtime class and an id, whatever their geometry.
 */
package com.dorvania.model;

import android.support.annotation.NonNull;

public abstract class YublElement {
    private final Type type;
    private final String id;

    private final double width;
    private final double height;
    private final double centerX;
    private final double centerY;
    private final double scale;
    private final double rotation;
    private final double alpha;

    /**
     * Runs when a builder builds and throws IllegalArgumentException for a null or empty id. Type
     * and the geometry values are copied without checks.
     */
    protected YublElement(final Builder builder) {
        if (builder.id == null || builder.id.isEmpty()) {
            throw new IllegalArgumentException("element ID cannot be null");
        }
        this.type = builder.type;
        this.id = builder.id;
        this.width = builder.width;
        this.height = builder.height;
        this.centerX = builder.centerX;
        this.centerY = builder.centerY;
        this.scale = builder.scale;
        this.rotation = builder.rotation;
        this.alpha = builder.alpha;
    }

    public enum Type {
        STICKER,
        TEXT,
        PINPOINT,
        WHEREABOUTS,
        VOTE,
        MULTIVOTE,
        LINK,
        VIDEO
    }

    @NonNull
    public final Type getType() {
        return type;
    }

    @NonNull
    public final String getId() {
        return id;
    }

    public final double getWidth() {
        return width;
    }

    public final double getHeight() {
        return height;
    }

    public final double getCenterX() {
        return centerX;
    }

    public final double getCenterY() {
        return centerY;
    }

    public final double getScale() {
        return scale;
    }

    public final double getRotation() {
        return rotation;
    }

    public final double getAlpha() {
        return alpha;
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once. Otherwise the exact runtime classes must match, so an
        // instance of one subclass never equals an instance of another, and only ids are compared.
        // Two elements with the same id but different positions are therefore equal.
        boolean equal = this == other;
        if (!equal) {
            if (other != null && getClass() == other.getClass()) {
                YublElement that = (YublElement) other;
                equal = id.equals(that.id);
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, which keeps it consistent with equals. The id cannot be null here
        // because the constructor rejects null.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return type + "/" + id;
    }

    /**
     * Self-typed builder: T is the concrete builder, and getThis returns it so that a chain such
     * as id(..).width(..) stays typed as the subclass.
     */
    public static abstract class Builder<T extends Builder<T>> {
        private final Type type;
        private String id;

        /**
         * Geometry that is never set stays 0.0, and this includes scale and alpha.
         */
        private double width;
        private double height;
        private double centerX;
        private double centerY;
        private double scale;
        private double rotation;
        private double alpha;

        public Builder(@NonNull Type type) {
            this.type = type;
        }

        public T id(@NonNull String id) {
            this.id = id;
            return getThis();
        }

        public T width(double width) {
            this.width = width;
            return getThis();
        }

        public T height(double height) {
            this.height = height;
            return getThis();
        }

        public T centerX(double x) {
            this.centerX = x;
            return getThis();
        }

        public T centerY(double y) {
            this.centerY = y;
            return getThis();
        }

        public T scale(double scale) {
            this.scale = scale;
            return getThis();
        }

        public T rotation(double rotation) {
            this.rotation = rotation;
            return getThis();
        }

        public T alpha(double alpha) {
            this.alpha = alpha;
            return getThis();
        }

        @NonNull
        public abstract YublElement build();

        protected abstract T getThis();
    }
}
