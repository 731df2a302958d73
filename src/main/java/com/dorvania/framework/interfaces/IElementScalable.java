/*
 * Horizontal and vertical scale factors, set and read independently as floats.
 */
package com.dorvania.framework.interfaces;

public interface IElementScalable {
    void setScaleX(float scaleX);

    void setScaleY(float scaleY);

    float getScaleX();

    float getScaleY();
}
