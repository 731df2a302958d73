/*
 * Base type for every element placed in a yubl: an id, a type string, an optional background
 * color, and float center, size, rotation and scale values. The TYPE_ constants list the
 * elementType strings this code names. The Type annotation restricts annotated strings to those
 * values at compile time only.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class Element {
  /**
   * These strings are the values elementType is expected to hold, for example "video" for a video
   * element. Nothing here checks them, so elementType can return any non-null string.
   */
  public static final String TYPE_STICKER = "sticker";
  public static final String TYPE_TEXT = "text";
  public static final String TYPE_RADIO_GROUP = "radioGroup";
  public static final String TYPE_RADIO_OPTION = "radioOption";
  public static final String TYPE_WHERE_YOU_ARE_BUTTON = "iAmHereWhereAreYouButton";
  public static final String TYPE_SIMPLE_LOCATION_BUTTON = "simpleLocationButton";
  public static final String TYPE_WEB_LINK_BUTTON = "webLinkButton";
  public static final String TYPE_VIDEO = "video";

  @NonNull public abstract String elementId();

  @NonNull public abstract String elementType();

  @Nullable public abstract String backgroundColor();

  public abstract float centerX();

  public abstract float centerY();

  public abstract float width();

  public abstract float height();

  public abstract float rotation();

  public abstract float scale();

  /**
   * With SOURCE retention, the annotation is gone after compilation. It drives lint checks on
   * annotated parameters or fields and has no effect at runtime.
   */
  @StringDef(value = {
      TYPE_STICKER,
      TYPE_TEXT,
      TYPE_RADIO_GROUP,
      TYPE_RADIO_OPTION,
      TYPE_WHERE_YOU_ARE_BUTTON,
      TYPE_SIMPLE_LOCATION_BUTTON,
      TYPE_WEB_LINK_BUTTON,
      TYPE_VIDEO})
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {}
}
