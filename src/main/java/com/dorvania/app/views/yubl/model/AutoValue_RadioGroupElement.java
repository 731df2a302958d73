/*
 * Immutable value for a radio group element: placement (center, size, rotation, scale), an
 * optional background color, required id and type strings, and a required list of
 * RadioOptionElement children. The constructor rejects null for each of the three required
 * references. equals and hashCode cover all ten fields, comparing the floats by bit pattern and
 * the list by its own equality.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

final class AutoValue_RadioGroupElement extends RadioGroupElement {

  private final float centerX;
  private final float centerY;
  private final float width;
  private final float height;
  private final float rotation;
  private final float scale;
  private final String backgroundColor;
  private final String elementId;
  private final String elementType;
  /**
   * Holds the reference that was passed in, so equality and hashing reflect whatever the list
   * contains when they run.
   */
  private final List<RadioOptionElement> elements;

  AutoValue_RadioGroupElement(
      float centerX,
      float centerY,
      float width,
      float height,
      float rotation,
      float scale,
      @Nullable String backgroundColor,
      String elementId,
      String elementType,
      List<RadioOptionElement> elements) {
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
    // An empty list passes; only null is rejected.
    if (elements == null) {
      throw new NullPointerException("Null elements");
    }
    this.elements = elements;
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

  @Nullable
  @Override
  public String backgroundColor() {
    return backgroundColor;
  }

  @NonNull
  @Override
  public String elementId() {
    return elementId;
  }

  @NonNull
  @Override
  public String elementType() {
    return elementType;
  }

  @NonNull
  @Override
  public List<RadioOptionElement> elements() {
    return elements;
  }

  @Override
  public String toString() {
    // Embeds the list's own toString, so each option prints inside this text.
    return "RadioGroupElement{"
        + "centerX=" + centerX + ", "
        + "centerY=" + centerY + ", "
        + "width=" + width + ", "
        + "height=" + height + ", "
        + "rotation=" + rotation + ", "
        + "scale=" + scale + ", "
        + "backgroundColor=" + backgroundColor + ", "
        + "elementId=" + elementId + ", "
        + "elementType=" + elementType + ", "
        + "elements=" + elements
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any RadioGroupElement through its accessors, so a subclass with the same
    // values is equal.
    if (o instanceof RadioGroupElement) {
      RadioGroupElement that = (RadioGroupElement) o;
      // floatToIntBits makes NaN equal NaN and keeps 0.0 apart from -0.0, matching the hash below.
      return (Float.floatToIntBits(this.centerX) == Float.floatToIntBits(that.centerX()))
          && (Float.floatToIntBits(this.centerY) == Float.floatToIntBits(that.centerY()))
          && (Float.floatToIntBits(this.width) == Float.floatToIntBits(that.width()))
          && (Float.floatToIntBits(this.height) == Float.floatToIntBits(that.height()))
          && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
          && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()))
          && ((this.backgroundColor == null) ? (that.backgroundColor() == null) : this.backgroundColor.equals(that.backgroundColor()))
          && (this.elementId.equals(that.elementId()))
          && (this.elementType.equals(that.elementType()))
          && (this.elements.equals(that.elements()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
    // field's hash. For example, with centerX = 1.0f the first step gives 1000003 ^ 0x3F800000.
    int h = 1;
    h *= 1000003;
    h ^= Float.floatToIntBits(this.centerX);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.centerY);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.width);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.height);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.rotation);
    h *= 1000003;
    h ^= Float.floatToIntBits(this.scale);
    h *= 1000003;
    h ^= (backgroundColor == null) ? 0 : this.backgroundColor.hashCode();
    h *= 1000003;
    h ^= this.elementId.hashCode();
    h *= 1000003;
    h ^= this.elementType.hashCode();
    h *= 1000003;
    // List.hashCode depends on element order and on each element's hashCode, so two groups with
    // the same options in a different order differ in hash, as they do in equals.
    h ^= this.elements.hashCode();
    return h;
  }

}
