/*
 * Immutable value object for a text element: its text, an optional font name, a color, its
 * placement (center, size, rotation, scale), an optional background color, an element id and type,
 * and a justification. The constructor rejects a null for every String except fontName and
 * backgroundColor. equals and hashCode both cover all thirteen properties in the same order, so
 * equal objects always hash alike.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_TextElement extends TextElement {

  private final String text;
  private final String fontName;
  private final String color;
  private final float centerX;
  private final float centerY;
  private final float width;
  private final float height;
  private final float rotation;
  private final float scale;
  private final String backgroundColor;
  private final String elementId;
  private final String elementType;
  private final String justification;

  /**
   * Package-private, and arguments are bound by position. text, fontName and color are consecutive
   * Strings, and six floats follow, so swapped arguments would compile without warning.
   */
  AutoValue_TextElement(
      String text,
      @Nullable String fontName,
      String color,
      float centerX,
      float centerY,
      float width,
      float height,
      float rotation,
      float scale,
      @Nullable String backgroundColor,
      String elementId,
      String elementType,
      String justification) {
    // Each required String is checked before it is assigned, so no object with a null required
    // field is ever created. The message names the field.
    if (text == null) {
      throw new NullPointerException("Null text");
    }
    this.text = text;
    this.fontName = fontName;
    if (color == null) {
      throw new NullPointerException("Null color");
    }
    this.color = color;
    this.centerX = centerX;
    this.centerY = centerY;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.scale = scale;
    this.backgroundColor = backgroundColor;
    if (elementId == null) {
      throw new NullPointerException("Null elementId");
    }
    this.elementId = elementId;
    if (elementType == null) {
      throw new NullPointerException("Null elementType");
    }
    this.elementType = elementType;
    if (justification == null) {
      throw new NullPointerException("Null justification");
    }
    this.justification = justification;
  }

  @Override
  @NonNull
  public String text() {
    return text;
  }

  @Override
  @Nullable
  public String fontName() {
    return fontName;
  }

  @Override
  @NonNull
  public String color() {
    return color;
  }

  @Override
  public float centerX() {
    return centerX;
  }

  @Override
  public float centerY() {
    return centerY;
  }

  @Override
  public float width() {
    return width;
  }

  @Override
  public float height() {
    return height;
  }

  @Override
  public float rotation() {
    return rotation;
  }

  @Override
  public float scale() {
    return scale;
  }

  @Override
  @Nullable
  public String backgroundColor() {
    return backgroundColor;
  }

  @Override
  @NonNull
  public String elementId() {
    return elementId;
  }

  @Override
  @NonNull
  public String elementType() {
    return elementType;
  }

  @Override
  @NonNull
  public String justification() {
    return justification;
  }

  /**
   * String concatenation prints a null fontName or backgroundColor as "null".
   */
  @Override
  public String toString() {
    return "TextElement{"
        + "text=" + text + ", "
        + "fontName=" + fontName + ", "
        + "color=" + color + ", "
        + "centerX=" + centerX + ", "
        + "centerY=" + centerY + ", "
        + "width=" + width + ", "
        + "height=" + height + ", "
        + "rotation=" + rotation + ", "
        + "scale=" + scale + ", "
        + "backgroundColor=" + backgroundColor + ", "
        + "elementId=" + elementId + ", "
        + "elementType=" + elementType + ", "
        + "justification=" + justification
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TextElement) {
      TextElement that = (TextElement) o;
      // Reads the other object through TextElement's accessors. Floats are compared by bit
      // pattern, so NaN equals NaN and 0.0f differs from -0.0f. The nullable Strings match when
      // both are null.
      return (this.text.equals(that.text()))
           && ((this.fontName == null) ? (that.fontName() == null) : this.fontName.equals(that.fontName()))
           && (this.color.equals(that.color()))
           && (Float.floatToIntBits(this.centerX) == Float.floatToIntBits(that.centerX()))
           && (Float.floatToIntBits(this.centerY) == Float.floatToIntBits(that.centerY()))
           && (Float.floatToIntBits(this.width) == Float.floatToIntBits(that.width()))
           && (Float.floatToIntBits(this.height) == Float.floatToIntBits(that.height()))
           && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
           && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()))
           && ((this.backgroundColor == null) ? (that.backgroundColor() == null) : this.backgroundColor.equals(that.backgroundColor()))
           && (this.elementId.equals(that.elementId()))
           && (this.elementType.equals(that.elementType()))
           && (this.justification.equals(that.justification()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each property multiplies by 1000003 and XORs in that property's hash.
    // Int overflow wraps silently. Each nullable String adds 0 when null.
    int h = 1;
    h *= 1000003;
    h ^= text.hashCode();
    h *= 1000003;
    h ^= (fontName == null) ? 0 : fontName.hashCode();
    h *= 1000003;
    h ^= color.hashCode();
    h *= 1000003;
    h ^= Float.floatToIntBits(centerX);
    h *= 1000003;
    h ^= Float.floatToIntBits(centerY);
    h *= 1000003;
    h ^= Float.floatToIntBits(width);
    h *= 1000003;
    h ^= Float.floatToIntBits(height);
    h *= 1000003;
    h ^= Float.floatToIntBits(rotation);
    h *= 1000003;
    h ^= Float.floatToIntBits(scale);
    h *= 1000003;
    // The test is written the other way round from the fontName test above, but the result is the
    // same: 0 for null, otherwise the String's hash.
    h ^= (backgroundColor != null) ? backgroundColor.hashCode() : 0;
    h *= 1000003;
    h ^= elementId.hashCode();
    h *= 1000003;
    h ^= elementType.hashCode();
    h *= 1000003;
    h ^= justification.hashCode();
    return h;
  }

}
