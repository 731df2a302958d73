/*
 * Immutable value holder for a web link element: the shared placement and id/type properties plus
 * an address, a link text and two optional styling strings, fontName and color. The constructor
 * enforces that elementId, elementType, address and text are non-null; fontName, backgroundColor
 * and color may be null. equals, hashCode and toString all use the same thirteen properties in
 * declaration order, so equal instances hash alike. equals compares against any WebLinkElement
 * through its accessors, so other implementations of that type can compare equal to this one.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_WebLinkElement extends WebLinkElement {

  private final String fontName;
  private final float centerX;
  private final float centerY;
  private final float width;
  private final float height;
  private final float rotation;
  private final float scale;
  private final String backgroundColor;
  private final String elementId;
  private final String elementType;
  private final String address;
  private final String text;
  private final String color;

  /**
   * The nullable fontName, backgroundColor and color are stored without a check. The four required
   * strings throw a NullPointerException naming the first null one in field order. Floats are not
   * range-checked, so a negative scale or a NaN width is stored as given.
   */
  AutoValue_WebLinkElement(
      @Nullable String fontName,
      float centerX,
      float centerY,
      float width,
      float height,
      float rotation,
      float scale,
      @Nullable String backgroundColor,
      String elementId,
      String elementType,
      String address,
      String text,
      @Nullable String color) {
    this.fontName = fontName;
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
    if (address == null) {
      throw new NullPointerException("Null address");
    }
    this.address = address;
    if (text == null) {
      throw new NullPointerException("Null text");
    }
    this.text = text;
    this.color = color;
  }

  @Nullable
  @Override
  public String fontName() {
    return fontName;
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
  public String address() {
    return address;
  }

  @NonNull
  @Override
  public String text() {
    return text;
  }

  @Nullable
  @Override
  public String color() {
    return color;
  }

  @Override
  public String toString() {
    // Every property appears, with nulls printed as "null". The link address and text go into the
    // output in full, so anything that logs this string also records them.
    return "WebLinkElement{"
         + "fontName=" + fontName + ", "
         + "centerX=" + centerX + ", "
         + "centerY=" + centerY + ", "
         + "width=" + width + ", "
         + "height=" + height + ", "
         + "rotation=" + rotation + ", "
         + "scale=" + scale + ", "
         + "backgroundColor=" + backgroundColor + ", "
         + "elementId=" + elementId + ", "
         + "elementType=" + elementType + ", "
         + "address=" + address + ", "
         + "text=" + text + ", "
         + "color=" + color
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof WebLinkElement) {
      WebLinkElement that = (WebLinkElement) o;
      // Nullable strings count as equal when both are null or when equals says so; required
      // strings are dereferenced directly because the constructor ruled out null. Floats are
      // compared by their raw bits, so NaN equals NaN but 0.0f and -0.0f differ, matching
      // hashCode.
      return ((this.fontName == null) ? (that.fontName() == null) : this.fontName.equals(that.fontName()))
           && (Float.floatToIntBits(this.centerX) == Float.floatToIntBits(that.centerX()))
           && (Float.floatToIntBits(this.centerY) == Float.floatToIntBits(that.centerY()))
           && (Float.floatToIntBits(this.width) == Float.floatToIntBits(that.width()))
           && (Float.floatToIntBits(this.height) == Float.floatToIntBits(that.height()))
           && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
           && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()))
           && ((this.backgroundColor == null) ? (that.backgroundColor() == null) : this.backgroundColor.equals(that.backgroundColor()))
           && (this.elementId.equals(that.elementId()))
           && (this.elementType.equals(that.elementType()))
           && (this.address.equals(that.address()))
           && (this.text.equals(that.text()))
           && ((this.color == null) ? (that.color() == null) : this.color.equals(that.color()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The same multiply-by-1000003-then-XOR chain as the other value types, applied over the
    // thirteen properties in declaration order. Each null optional string (fontName,
    // backgroundColor, color) contributes 0, so an instance with all three null still gets a
    // defined hash.
    int h = 1;
    h *= 1000003;
    h ^= (fontName == null) ? 0 : this.fontName.hashCode();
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
    h ^= this.address.hashCode();
    h *= 1000003;
    h ^= this.text.hashCode();
    h *= 1000003;
    h ^= (color == null) ? 0 : this.color.hashCode();
    return h;
  }

}
