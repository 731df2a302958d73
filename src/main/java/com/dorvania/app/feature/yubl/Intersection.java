/*
 * Static hit tests for shapes given as android Rects, where a circle is its bounding square and
 * its radius is half the width. Each test compares squared distances against a squared radius, so
 * no root is taken, and shapes that only touch do not count as intersecting.
 */
package com.dorvania.app.feature.yubl;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Intersection {

    public static final int RECT = 0;
    public static final int CIRCLE = 1;

    private Intersection() {
    }

    @IntDef({
            RECT,
            CIRCLE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Shape {}

    /**
     * The source is always treated as a circle; shape only says how intersectBounds is read, and
     * any value but RECT takes the circle test.
     */
    public static boolean elementsIntersect(@Shape int shape,
                                            @NonNull Rect sourceBounds,
                                            @NonNull Rect intersectBounds) {
        return (shape == RECT)
                ? circleRectIntersection(sourceBounds, intersectBounds)
                : circlesIntersect(sourceBounds, intersectBounds);
    }

    public static boolean pointInCircle(Point point, Circle circle) {
        double dx = point.x - circle.getCenterX();
        double dy = point.y - circle.getCenterY();
        return dx * dx + dy * dy < circle.getRadius() * circle.getRadius();
    }

    private static boolean circlesIntersect(@NonNull Rect circle1Bounds,
                                            @NonNull Rect circle2Bounds) {
        int circle1Radius = circle1Bounds.width() / 2;
        int circle2Radius = circle2Bounds.width() / 2;

        double xDif = circle1Bounds.centerX() - circle2Bounds.centerX();
        double yDif = circle1Bounds.centerY() - circle2Bounds.centerY();
        double distanceSquared = xDif * xDif + yDif * yDif;

        // Example: radii 5 and 5 with centres 10 apart give 100 < 100, which is false, so circles
        // that just touch do not intersect.
        return distanceSquared < (circle1Radius + circle2Radius) * (circle1Radius + circle2Radius);
    }

    private static boolean circleRectIntersection(@NonNull Rect sourceCircleBounds,
                                                  @NonNull Rect intersect) {
        int sourceRadius = sourceCircleBounds.width() / 2;

        // Closest point in the rectangle to the center of circle rectangle
        float closestX = Math.max(intersect.left,
                Math.min(sourceCircleBounds.centerX(), intersect.right));
        float closestY = Math.max(intersect.top,
                Math.min(sourceCircleBounds.centerY(), intersect.bottom));

        // Distance between circle's center and this closest point
        float distX = sourceCircleBounds.centerX() - closestX;
        float distY = sourceCircleBounds.centerY() - closestY;

        // A centre inside the rectangle clamps to itself, giving distance 0, which is a hit for
        // any radius above zero.
        return distX * distX + distY * distY < sourceRadius * sourceRadius;
    }

}
