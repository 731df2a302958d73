package com.dorvania.app.views.yubl.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * Drawable that draws a shape in the button colour, surrounded by a white border whose
 * width is set by the colour margin.
 */
public class BorderShapeDrawable extends Drawable {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private int drawAlpha = 255;

  // can't be final as it should be possible to change the button colour after creation
  private int buttonColour;
  /**
   * A zero margin means the coloured shape fully covers the white one.
   */
  private float colourMargin = 0;

  private final Shape shape;

  public BorderShapeDrawable(@NonNull Shape shape, int buttonColour) {
    this.shape = shape;
    this.buttonColour = buttonColour;
  }

  /**
   * Invalidating makes the new colour show on the next draw.
   */
  public void setButtonColour(@ColorInt int colour) {
    this.buttonColour = colour;
    invalidateSelf();
  }

  public void setColourMargin(float pixels) {
    this.colourMargin = pixels;
    invalidateSelf();
  }

  @Override
  public void draw(@NonNull Canvas canvas) {
    // draw white shaped
    paint.setColor(Color.WHITE);
    paint.setAlpha(drawAlpha);
    // The full-size shape is painted white first, and the coloured shape drawn over it leaves only
    // a white ring visible.
    shape.resize(canvas.getWidth(), canvas.getHeight());
    shape.draw(canvas, paint);

    // move in a but to draw the colour
    canvas.save();
    // Half the margin is taken from each side. On a 100px canvas with a margin of 10, the inner
    // shape is 90px wide and starts at (5, 5), leaving a 5px white border.
    canvas.translate(colourMargin / 2, colourMargin / 2);

    // draw coloured inner shape
    paint.setColor(buttonColour);
    paint.setAlpha(Color.alpha(buttonColour) * drawAlpha / 255);
    shape.resize(canvas.getWidth() - colourMargin, canvas.getHeight() - colourMargin);
    shape.draw(canvas, paint);

    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha) {
    drawAlpha = alpha;
    paint.setAlpha(alpha);

    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter cf) {

  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }


}
