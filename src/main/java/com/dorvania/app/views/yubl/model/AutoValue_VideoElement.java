/*
 * Immutable value holder for a video element: six float placement values, an optional background
 * color and three required strings (id, type and asset URL), each returned unchanged by its
 * accessor. The constructor rejects null for the required strings, so those accessors never return
 * null. equals, hashCode and toString all cover the same ten properties, so equal instances always
 * hash alike. equals accepts any VideoElement and reads the other side only through its accessors.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_VideoElement extends VideoElement {

  private final float centerX;
  private final float centerY;
  private final float width;
  private final float height;
  private final float rotation;
  private final float scale;
  private final String backgroundColor;
  private final String elementId;
  private final String elementType;
  private final String assetUrl;

  /**
   * backgroundColor may be null, but elementId, elementType and assetUrl each throw a
   * NullPointerException naming the property. The checks run in field order, so if elementId and
   * assetUrl are both null, the message names elementId.
   */
  AutoValue_VideoElement(
      float centerX,
      float centerY,
      float width,
      float height,
      float rotation,
      float scale,
      @Nullable String backgroundColor,
      String elementId,
      String elementType,
      String assetUrl) {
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
    if (assetUrl == null) {
      throw new NullPointerException("Null assetUrl");
    }
    this.assetUrl = assetUrl;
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
  public String assetUrl() {
    return assetUrl;
  }

  @Override
  public String toString() {
    // A null backgroundColor prints as "null", the same as string concatenation of any null.
    return "VideoElement{"
         + "centerX=" + centerX + ", "
         + "centerY=" + centerY + ", "
         + "width=" + width + ", "
         + "height=" + height + ", "
         + "rotation=" + rotation + ", "
         + "scale=" + scale + ", "
         + "backgroundColor=" + backgroundColor + ", "
         + "elementId=" + elementId + ", "
         + "elementType=" + elementType + ", "
         + "assetUrl=" + assetUrl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VideoElement) {
      VideoElement that = (VideoElement) o;
      // Floats are compared by their bit patterns, not with ==. That makes NaN equal to NaN and
      // keeps equals consistent with hashCode. It also makes 0.0f unequal to -0.0f, so a centerX
      // of 0.0f against -0.0f gives false even though == would say true.
      return (Float.floatToIntBits(this.centerX) == Float.floatToIntBits(that.centerX()))
           && (Float.floatToIntBits(this.centerY) == Float.floatToIntBits(that.centerY()))
           && (Float.floatToIntBits(this.width) == Float.floatToIntBits(that.width()))
           && (Float.floatToIntBits(this.height) == Float.floatToIntBits(that.height()))
           && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
           && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()))
           && ((this.backgroundColor == null) ? (that.backgroundColor() == null) : this.backgroundColor.equals(that.backgroundColor()))
           && (this.elementId.equals(that.elementId()))
           && (this.elementType.equals(that.elementType()))
           && (this.assetUrl.equals(that.assetUrl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from 1, each property multiplies the running value by 1000003 and XORs in that
    // property's hash, with int overflow wrapping silently. A null backgroundColor adds 0. Because
    // the order matters, swapping the width and height values usually changes the result.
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
    h ^= this.assetUrl.hashCode();
    return h;
  }

}
