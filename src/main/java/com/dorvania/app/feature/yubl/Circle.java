/*
 * Holds a circle as its bounding square, an android Rect, and derives the centre and radius from
 * that rectangle.
 */
package com.dorvania.app.feature.yubl;

import android.graphics.Rect;

public class Circle {

    private final Rect rect;

    Circle(Rect bounds) {
        this.rect = bounds;
    }

    public Circle(int x, int y, int radius) {
        rect = new Rect(x - radius, y - radius, x + radius, y + radius);
    }

    public int getCenterX() {
        return rect.centerX();
    }

    public int getCenterY() {
        return rect.centerY();
    }

    public int getRadius() {
        // Integer division rounds down: a width of 9 gives a radius of 4.
        return rect.width() / 2;
    }

    public int getLeft() {
        return rect.left;
    }

    public int getTop() {
        return rect.top;
    }

    public Rect getBounds() {
        return rect;
    }
}
