/*
 * Immutable value object for a sticker: its placement (center, size, rotation, scale), an optional
 * background color, an element id and type, and an asset identifier. The constructor rejects a
 * null elementId, elementType or assetIdentifier. equals and hashCode cover all ten properties in
 * the same order, so equal objects always hash alike. assetIdentifier is protected, yet equals
 * still reads it from the other object through that accessor, which works for any StickerElement
 * in this package.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_StickerElement extends StickerElement {

  private final float centerX;
  private final float centerY;
  private final float width;
  private final float height;
  private final float rotation;
  private final float scale;
  private final String backgroundColor;
  private final String elementId;
  private final String elementType;
  private final String assetIdentifier;

  /**
   * Package-private constructor. Its six floats come first and are bound by position, so swapping
   * any two of them would compile silently.
   */
  AutoValue_StickerElement(
      float centerX,
      float centerY,
      float width,
      float height,
      float rotation,
      float scale,
      @Nullable String backgroundColor,
      String elementId,
      String elementType,
      String assetIdentifier) {
    this.centerX = centerX;
    this.centerY = centerY;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.scale = scale;
    this.backgroundColor = backgroundColor;
    // Each required String is checked before it is assigned, and the message names the field. Only
    // backgroundColor may be null.
    if (elementId == null) {
      throw new NullPointerException("Null elementId");
    }
    this.elementId = elementId;
    if (elementType == null) {
      throw new NullPointerException("Null elementType");
    }
    this.elementType = elementType;
    if (assetIdentifier == null) {
      throw new NullPointerException("Null assetIdentifier");
    }
    this.assetIdentifier = assetIdentifier;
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

  /**
   * Protected rather than public, so only subclasses and code in this package can read the asset
   * identifier.
   */
  @NonNull
  @Override
  protected String assetIdentifier() {
    return assetIdentifier;
  }

  @Override
  public String toString() {
    return "StickerElement{"
        + "centerX=" + centerX + ", "
        + "centerY=" + centerY + ", "
        + "width=" + width + ", "
        + "height=" + height + ", "
        + "rotation=" + rotation + ", "
        + "scale=" + scale + ", "
        + "backgroundColor=" + backgroundColor + ", "
        + "elementId=" + elementId + ", "
        + "elementType=" + elementType + ", "
        + "assetIdentifier=" + assetIdentifier
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof StickerElement) {
      StickerElement that = (StickerElement) o;
      // Floats are compared by their floatToIntBits patterns, so NaN equals NaN and 0.0f differs
      // from -0.0f, in step with hashCode. A null backgroundColor matches only another null.
      return (Float.floatToIntBits(this.centerX) == Float.floatToIntBits(that.centerX()))
           && (Float.floatToIntBits(this.centerY) == Float.floatToIntBits(that.centerY()))
           && (Float.floatToIntBits(this.width) == Float.floatToIntBits(that.width()))
           && (Float.floatToIntBits(this.height) == Float.floatToIntBits(that.height()))
           && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
           && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()))
           && ((this.backgroundColor == null) ? (that.backgroundColor() == null) : this.backgroundColor.equals(that.backgroundColor()))
           && (this.elementId.equals(that.elementId()))
           && (this.elementType.equals(that.elementType()))
           && (this.assetIdentifier.equals(that.assetIdentifier()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each property multiplies by 1000003 and XORs in that property's hash.
    // Overflow wraps silently, and a null backgroundColor adds 0.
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
    h ^= (this.backgroundColor == null) ? 0 : this.backgroundColor.hashCode();
    h *= 1000003;
    h ^= this.elementId.hashCode();
    h *= 1000003;
    h ^= this.elementType.hashCode();
    h *= 1000003;
    h ^= this.assetIdentifier.hashCode();
    return h;
  }

}
