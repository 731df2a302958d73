/*
 * Immutable value for a broadcast location element: a count and a votedByMe flag, placement
 * (center, size, rotation, scale), an optional background color, required id and type strings, and
 * a longitude and latitude. The constructor rejects a null elementId or elementType. equals,
 * hashCode and toString each read every field, so adding a field means updating all three
 * together.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_BroadcastLocationElement extends BroadcastLocationElement {

  private final int count;
  private final boolean votedByMe;
  private final float centerX;
  private final float centerY;
  private final float width;
  private final float height;
  private final float rotation;
  private final float scale;
  private final String backgroundColor;
  private final String elementId;
  private final String elementType;
  private final double longitude;
  private final double latitude;

  /**
   * Parameters follow the same field order that toString, equals and hashCode use. Passing a null
   * elementId or elementType throws a NullPointerException that names the field.
   */
  AutoValue_BroadcastLocationElement(
      int count,
      boolean votedByMe,
      float centerX,
      float centerY,
      float width,
      float height,
      float rotation,
      float scale,
      @Nullable String backgroundColor,
      String elementId,
      String elementType,
      double longitude,
      double latitude) {
    this.count = count;
    this.votedByMe = votedByMe;
    this.centerX = centerX;
    this.centerY = centerY;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.scale = scale;
    // backgroundColor is stored even when null; only elementId and elementType are checked.
    this.backgroundColor = backgroundColor;
    if (elementId == null) {
      throw new NullPointerException("Null elementId");
    }
    this.elementId = elementId;
    if (elementType == null) {
      throw new NullPointerException("Null elementType");
    }
    this.elementType = elementType;
    this.longitude = longitude;
    this.latitude = latitude;
  }

  @Override
  public int count() {
    return count;
  }

  @Override
  public boolean votedByMe() {
    return votedByMe;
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

  @Override
  public double longitude() {
    return longitude;
  }

  @Override
  public double latitude() {
    return latitude;
  }

  @Override
  public String toString() {
    // Lists every field by name in declaration order; a null backgroundColor prints as null.
    return "BroadcastLocationElement{"
        + "count=" + count + ", "
        + "votedByMe=" + votedByMe + ", "
        + "centerX=" + centerX + ", "
        + "centerY=" + centerY + ", "
        + "width=" + width + ", "
        + "height=" + height + ", "
        + "rotation=" + rotation + ", "
        + "scale=" + scale + ", "
        + "backgroundColor=" + backgroundColor + ", "
        + "elementId=" + elementId + ", "
        + "elementType=" + elementType + ", "
        + "longitude=" + longitude + ", "
        + "latitude=" + latitude
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BroadcastLocationElement can match, not only this class, because its values are read
    // through its accessors.
    if (o instanceof BroadcastLocationElement) {
      BroadcastLocationElement that = (BroadcastLocationElement) o;
      // Floats and doubles compare by bit pattern rather than ==, so NaN equals NaN while 0.0 and
      // -0.0 differ. hashCode hashes the same bits, so equal objects hash alike.
      return (this.count == that.count())
          && (this.votedByMe == that.votedByMe())
          && (Float.floatToIntBits(this.centerX) == Float.floatToIntBits(that.centerX()))
          && (Float.floatToIntBits(this.centerY) == Float.floatToIntBits(that.centerY()))
          && (Float.floatToIntBits(this.width) == Float.floatToIntBits(that.width()))
          && (Float.floatToIntBits(this.height) == Float.floatToIntBits(that.height()))
          && (Float.floatToIntBits(this.rotation) == Float.floatToIntBits(that.rotation()))
          && (Float.floatToIntBits(this.scale) == Float.floatToIntBits(that.scale()))
          && ((this.backgroundColor == null) ? (that.backgroundColor() == null) : this.backgroundColor.equals(that.backgroundColor()))
          && (this.elementId.equals(that.elementId()))
          && (this.elementType.equals(that.elementType()))
          && (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(that.longitude()))
          && (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the fields in order: multiply the running value by 1000003, then XOR in the next
    // field's hash. Reordering the fields changes every hash.
    int h = 1;
    h *= 1000003;
    h ^= this.count;
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h ^= this.votedByMe ? 1231 : 1237;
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
    // A null backgroundColor contributes 0.
    h ^= (backgroundColor == null) ? 0 : this.backgroundColor.hashCode();
    h *= 1000003;
    h ^= this.elementId.hashCode();
    h *= 1000003;
    h ^= this.elementType.hashCode();
    h *= 1000003;
    // Shift binds tighter than XOR, so this is (bits >>> 32) ^ bits, the high half XORed with the
    // low half. The compound ^= narrows the long to int, keeping the low 32 bits, which gives the
    // same result as Double.hashCode.
    h ^= Double.doubleToLongBits(this.longitude) >>> 32 ^ Double.doubleToLongBits(this.longitude);
    h *= 1000003;
    h ^= Double.doubleToLongBits(this.latitude) >>> 32 ^ Double.doubleToLongBits(this.latitude);
    return h;
  }

}
