/*
 * Builds Rebound springs and uses one to run a bounce on an Android view when a touch is released.
 * touchUpBounceAnimation takes a new spring, attaches a TouchBounceSpringListener and drives the
 * spring's value from 0 to 1. On each update, the listener turns that value into a scale and
 * writes it to both axes of the view.
 */
package com.dorvania.app.views.yubl.interactions;

import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class Springs {

  @NonNull
  public Spring getElementTouchBounceSpring() {
    // Tension 1750 and friction 30 are both higher than the border spring's 1250 and 20.
    return getSpring(1750, 30);
  }

  @NonNull
  public Spring getElementBorderBounceSpring() {
    return getSpring(1250, 20);
  }

  public void touchUpBounceAnimation(@NonNull TouchBounceSpringListener springListener) {
    Spring containerSpring = getElementTouchBounceSpring();
    containerSpring.addListener(springListener);
    // The spring runs from 0 to 1, which the listener maps from its max scale to its min scale.
    containerSpring.setCurrentValue(0);
    containerSpring.setEndValue(1);
  }

  @NonNull
  private Spring getSpring(double tension, double friction) {
    // Each call creates its own SpringSystem, so no two springs returned from here share a system.
    SpringSystem springSystem = SpringSystem.create();
    SpringConfig springConfig = new SpringConfig(tension, friction);
    Spring spring = springSystem.createSpring();
    spring.setSpringConfig(springConfig);
    spring.setVelocity(0);
    return spring;
  }

  public static class TouchBounceSpringListener extends SimpleSpringListener {

    public static final float DEFAULT_MIN = 1f;
    public static final float DEFAULT_MAX = 0.85f;

    final float min;
    final float max;
    final View view;

    float currentScale;

    public TouchBounceSpringListener(@NonNull View view, float min, float max) {
      this.view = view;
      this.min = min;
      this.max = max;
    }

    public float getMin() {
      return min;
    }

    public float getMax() {
      return max;
    }

    public float getCurrentScale() {
      return currentScale;
    }

    @Override public void onSpringUpdate(@NonNull Spring spring) {
      float value = (float) spring.getCurrentValue();
      // Linear map from spring value to scale. With the defaults, value 0 gives 0.85 and value 1
      // gives 0.85 - (0.85 - 1) * 1 = 1.0, so the view grows back to full size. A value past 1
      // gives a scale past min by the same formula.
      currentScale = max - (max - min) * value;
      view.setScaleX(currentScale);
      view.setScaleY(currentScale);
    }

    public static TouchBounceSpringListener getTouchUpListener(@NonNull View view) {
      return new TouchBounceSpringListener(view, DEFAULT_MIN, DEFAULT_MAX);
    }
  }
}
