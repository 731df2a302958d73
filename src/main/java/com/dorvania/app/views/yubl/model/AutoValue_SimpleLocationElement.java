/*
 * Immutable value object for a location element. It holds the vote and placement properties found
 * on the other elements, plus longitude, latitude, a flag for whether it marks the user's own
 * location, and a name and address. There is no builder here: instances come from the
 * package-private constructor, which rejects a null elementId, elementType, name or address, while
 * backgroundColor may be null. equals compares all sixteen properties through
 * SimpleLocationElement's accessors. hashCode folds in the same properties in the same order, so
 * equal objects always hash alike.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_SimpleLocationElement extends SimpleLocationElement {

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
  private final boolean isUserLocation;
  private final String name;
  private final String address;

  /**
   * Package-private, so only code in this package can create instances. Arguments are bound by
   * position, and several neighbouring parameters share a type: six floats, then two doubles, then
   * name and address as Strings. Passing latitude and longitude in swapped order would compile
   * silently.
   */
  AutoValue_SimpleLocationElement(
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
      double latitude,
      boolean isUserLocation,
      String name,
      String address) {
    this.count = count;
    this.votedByMe = votedByMe;
    this.centerX = centerX;
    this.centerY = centerY;
    this.width = width;
    this.height = height;
    this.rotation = rotation;
    this.scale = scale;
    this.backgroundColor = backgroundColor;
    // Each required String is checked before it is assigned, and the exception message names the
    // field. Primitive arguments get no range check, so any latitude or longitude value is stored
    // as given.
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
    this.isUserLocation = isUserLocation;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    if (address == null) {
      throw new NullPointerException("Null address");
    }
    this.address = address;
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
  public double longitude() {
    return longitude;
  }

  @Override
  public double latitude() {
    return latitude;
  }

  @Override
  public boolean isUserLocation() {
    return isUserLocation;
  }

  @Override
  @NonNull
  public String name() {
    return name;
  }

  @Override
  @NonNull
  public String address() {
    return address;
  }

  @Override
  public String toString() {
    // String concatenation prints a null backgroundColor as "null" rather than throwing.
    return "SimpleLocationElement{"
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
        + "latitude=" + latitude + ", "
        + "isUserLocation=" + isUserLocation + ", "
        + "name=" + name + ", "
        + "address=" + address
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SimpleLocationElement) {
      SimpleLocationElement that = (SimpleLocationElement) o;
      // The doubles are compared by their doubleToLongBits patterns, like the floats. So NaN
      // equals NaN, 0.0 and -0.0 differ, and the result stays consistent with hashCode.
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
           && (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(that.latitude()))
           && (this.isUserLocation == that.isUserLocation())
           && (this.name.equals(that.name()))
           && (this.address.equals(that.address()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1. For each property it multiplies by 1000003 and then XORs in that property's
    // hash. Int overflow wraps, and the wrapping is part of the mixing. Booleans contribute 1231
    // or 1237, and a null backgroundColor contributes 0.
    int h = 1;
    h *= 1000003;
    h ^= this.count;
    h *= 1000003;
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
    h ^= (this.backgroundColor == null) ? 0 : this.backgroundColor.hashCode();
    h *= 1000003;
    h ^= this.elementId.hashCode();
    h *= 1000003;
    h ^= this.elementType.hashCode();
    h *= 1000003;
    // Folds the 64-bit pattern into an int the same way Double.hashCode does, by XORing its high
    // and low halves. Example: the bits 0x0000000100000002 give 0x1 ^ 0x2 = 3 in the low 32 bits,
    // which the cast keeps.
    h ^= (int) ((Double.doubleToLongBits(this.longitude) >>> 32) ^ Double.doubleToLongBits(this.longitude));
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(this.latitude) >>> 32) ^ Double.doubleToLongBits(this.latitude));
    h *= 1000003;
    h ^= this.isUserLocation ? 1231 : 1237;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= this.address.hashCode();
    return h;
  }

}
