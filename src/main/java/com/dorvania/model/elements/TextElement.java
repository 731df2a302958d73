/*
 * Holds the settings of a text element (font name, alignment, label and colour) in final fields,
 * so an instance never changes after construction. Instances come only from the nested Builder:
 * its setters store values and return the builder, and build passes the builder to the private
 * constructor, which copies each value once.
 */
package com.dorvania.model.elements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.YublElement;

public class TextElement extends YublElement {
    private final String fontName;
    private final TextAlignment textAlignment;
    private final String label;
    private final int color;

    @Nullable
    public String getFontName() {
        return fontName;
    }

    @NonNull
    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    private TextElement(Builder builder) {
        super(builder);
        this.fontName = builder.fontName;
        this.textAlignment = builder.textAlignment;
        this.label = builder.label;
        this.color = builder.color;
    }

    public enum TextAlignment{
        LEFT, CENTRE, RIGHT;
    }

    /**
     * Self-typed builder: getThis returns this, so setters inherited from YublElement.Builder keep
     * returning TextElement.Builder and can chain with the text setters below.
     */
    public static final class Builder extends YublElement.Builder<Builder>{

        private String fontName;
        private TextAlignment textAlignment;
        private String label;
        /**
         * Stays 0 when color is never called.
         */
        private int color;

        public Builder() {
            // Passes TEXT as the element type to the parent builder.
            super(Type.TEXT);
        }

        @Override
        protected Builder getThis() {
            return this;
        }

        @NonNull
        @Override
        public TextElement build() {
            return new TextElement(this);
        }

        public Builder fontName(@NonNull String fontName) {
            this.fontName = fontName;
            return this;
        }

        public Builder textAlignment(@NonNull TextAlignment textAlignment) {
            this.textAlignment = textAlignment;
            return this;
        }

        public Builder label(@NonNull String label) {
            this.label = label;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }
    }
}
