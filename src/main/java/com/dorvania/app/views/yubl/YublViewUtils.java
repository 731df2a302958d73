package com.dorvania.app.views.yubl;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorvania.app.views.yubl.model.Element;

/**
 * collection of util methods for the YublView
 */
public final class YublViewUtils {

  private YublViewUtils() {
  }

  public static int getBackgroundColour(@NonNull Drawable backgroundDrawable) {
    // Any drawable other than a ColorDrawable yields 0, the same int as fully transparent black.
    int colour = 0;
    if (backgroundDrawable instanceof ColorDrawable) {
      colour = ((ColorDrawable) backgroundDrawable).getColor();
    }
    return colour;
  }

  public static int getBackgroundColour(@NonNull Element element) {
    int colour = 0;
    // A null or empty colour leaves 0. A non-empty string that Color.parseColor cannot read throws
    // IllegalArgumentException.
    if (!TextUtils.isEmpty(element.backgroundColor())) {
      colour = Color.parseColor(element.backgroundColor());
    }
    return colour;
  }

  /**
   * Given a circle, return the side length of the square inscribed in it.
   *
   * @param circleSize The diameter of the circle to work with.
   *
   * @return The side length of the square inscribed in the circle.
   */
  public static float getSmallestSquareSizeFromCircle(float circleSize) {
    // The square's diagonal equals the circle's diameter, so side = d / √2. For example, a 100px
    // circle gives about 70.7px.
    return (float) Math.sqrt((circleSize * circleSize) / 2);
  }
}
