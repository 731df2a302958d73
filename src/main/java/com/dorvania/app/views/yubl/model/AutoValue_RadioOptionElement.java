/*
 * Immutable value object for one radio option: its vote count, whether the current user voted for
 * it, its text and styling, and its placement (center, size, rotation, scale). The constructor is
 * private, so new instances come only from the nested Builder. Builder.build() first reports every
 * unset required property, and the constructor then rejects a null text, color, elementId or
 * elementType. equals and hashCode both cover all fourteen properties in the same order, so equal
 * objects always hash alike. toBuilder() copies the current values into a new Builder so that a
 * modified copy can be built.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_RadioOptionElement extends RadioOptionElement {

  /**
   * The primitive fields always hold a value. Of the String fields, only fontName and
   * backgroundColor may be null.
   */
  private final int count;
  private final boolean votedByMe;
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

  /**
   * Only Builder.build() calls this constructor. The parameter order must match that call exactly,
   * because several neighbouring parameters share a type: six floats in a row and four Strings.
   * Swapping two of them would still compile but would store values in the wrong fields.
   */
  private AutoValue_RadioOptionElement(
      int count,
      boolean votedByMe,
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
      String elementType) {
    this.count = count;
    this.votedByMe = votedByMe;
    // Each required String is checked before it is assigned, so a partly filled object never
    // escapes. The message names the field, for example "Null text".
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

  /**
   * String concatenation prints a null fontName or backgroundColor as "null" rather than throwing.
   */
  @Override
  public String toString() {
    return "RadioOptionElement{"
        + "count=" + count + ", "
        + "votedByMe=" + votedByMe + ", "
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
        + "elementType=" + elementType
        + "}";
  }

  /**
   * Reads the other object through its accessors, so any RadioOptionElement with equal values
   * counts as equal, not only this class.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RadioOptionElement) {
      RadioOptionElement that = (RadioOptionElement) o;
      // Floats are compared by their bit patterns, as floatToIntBits gives them. This makes NaN
      // equal to NaN and treats 0.0f and -0.0f as different, which matches how hashCode mixes the
      // same bits. Nullable Strings are equal when both are null.
      return (this.count == that.count())
           && (this.votedByMe == that.votedByMe())
           && (this.text.equals(that.text()))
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
           && (this.elementType.equals(that.elementType()));
    }
    return false;
  }

  /**
   * Starts at 1. For each property in declaration order it multiplies by 1000003 and then XORs in
   * that property's hash. Int overflow wraps silently, and the wrapping is part of the mixing.
   * Example: with count 5, the first step gives 1 * 1000003 = 1000003, and 1000003 ^ 5 = 1000006.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.count;
    h *= 1000003;
    // 1231 and 1237 are the same values Boolean.hashCode returns for true and false.
    h ^= this.votedByMe ? 1231 : 1237;
    h *= 1000003;
    h ^= this.text.hashCode();
    h *= 1000003;
    // A null fontName adds 0, which matches equals treating two nulls as equal.
    h ^= (this.fontName == null) ? 0 : this.fontName.hashCode();
    h *= 1000003;
    h ^= this.color.hashCode();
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
    return h;
  }

  @Override
  public RadioOptionElement.Builder toBuilder() {
    // The new Builder starts with every property set, so build() on it succeeds unless a required
    // property is later set to null.
    return new AutoValue_RadioOptionElement.Builder(this);
  }

  /**
   * The fields are boxed types, so null can mean "not set yet". This lets build() detect a missing
   * count or votedByMe, which a primitive default of 0 or false would hide.
   */
  static final class Builder extends RadioOptionElement.Builder {
    private Integer count;
    private Boolean votedByMe;
    private String text;
    private String fontName;
    private String color;
    private Float centerX;
    private Float centerY;
    private Float width;
    private Float height;
    private Float rotation;
    private Float scale;
    private String backgroundColor;
    private String elementId;
    private String elementType;
    /**
     * Every property starts unset, so each required one must be set before build().
     */
    Builder() {
    }
    /**
     * Copies values through the source's accessors, boxing the primitives. The source is read once
     * and is not kept afterwards.
     */
    Builder(RadioOptionElement source) {
      this.count = source.count();
      this.votedByMe = source.votedByMe();
      this.text = source.text();
      this.fontName = source.fontName();
      this.color = source.color();
      this.centerX = source.centerX();
      this.centerY = source.centerY();
      this.width = source.width();
      this.height = source.height();
      this.rotation = source.rotation();
      this.scale = source.scale();
      this.backgroundColor = source.backgroundColor();
      this.elementId = source.elementId();
      this.elementType = source.elementType();
    }
    /**
     * Each setter only stores its value and returns this for chaining. Nothing is validated until
     * build(), so text(null) is accepted here and reported later as missing.
     */
    @Override
    public RadioOptionElement.Builder count(int count) {
      this.count = count;
      return this;
    }
    @Override
    public RadioOptionElement.Builder votedByMe(boolean votedByMe) {
      this.votedByMe = votedByMe;
      return this;
    }
    @Override
    public RadioOptionElement.Builder text(String text) {
      this.text = text;
      return this;
    }
    /**
     * fontName and backgroundColor may stay null, so build() does not check them.
     */
    @Override
    public RadioOptionElement.Builder fontName(@Nullable String fontName) {
      this.fontName = fontName;
      return this;
    }
    @Override
    public RadioOptionElement.Builder color(String color) {
      this.color = color;
      return this;
    }
    @Override
    public RadioOptionElement.Builder centerX(float centerX) {
      this.centerX = centerX;
      return this;
    }
    @Override
    public RadioOptionElement.Builder centerY(float centerY) {
      this.centerY = centerY;
      return this;
    }
    @Override
    public RadioOptionElement.Builder width(float width) {
      this.width = width;
      return this;
    }
    @Override
    public RadioOptionElement.Builder height(float height) {
      this.height = height;
      return this;
    }
    @Override
    public RadioOptionElement.Builder rotation(float rotation) {
      this.rotation = rotation;
      return this;
    }
    @Override
    public RadioOptionElement.Builder scale(float scale) {
      this.scale = scale;
      return this;
    }
    @Override
    public RadioOptionElement.Builder backgroundColor(@Nullable String backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
    }
    @Override
    public RadioOptionElement.Builder elementId(String elementId) {
      this.elementId = elementId;
      return this;
    }
    @Override
    public RadioOptionElement.Builder elementType(String elementType) {
      this.elementType = elementType;
      return this;
    }
    /**
     * Gathers the names of all unset required properties into one space-separated string, so a
     * single exception lists them all. Example: if only text and elementId were never set, the
     * message is "Missing required properties: text elementId".
     */
    @Override
    public RadioOptionElement build() {
      String missing = "";
      if (this.count == null) {
        missing += " count";
      }
      if (this.votedByMe == null) {
        missing += " votedByMe";
      }
      if (this.text == null) {
        missing += " text";
      }
      if (this.color == null) {
        missing += " color";
      }
      if (this.centerX == null) {
        missing += " centerX";
      }
      if (this.centerY == null) {
        missing += " centerY";
      }
      if (this.width == null) {
        missing += " width";
      }
      if (this.height == null) {
        missing += " height";
      }
      if (this.rotation == null) {
        missing += " rotation";
      }
      if (this.scale == null) {
        missing += " scale";
      }
      if (this.elementId == null) {
        missing += " elementId";
      }
      if (this.elementType == null) {
        missing += " elementType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Every boxed field passed here was checked for null above, so unboxing count and the floats
      // cannot throw. The constructor's own null checks then see only non-null required Strings.
      return new AutoValue_RadioOptionElement(
          this.count,
          this.votedByMe,
          this.text,
          this.fontName,
          this.color,
          this.centerX,
          this.centerY,
          this.width,
          this.height,
          this.rotation,
          this.scale,
          this.backgroundColor,
          this.elementId,
          this.elementType);
    }
  }

}
