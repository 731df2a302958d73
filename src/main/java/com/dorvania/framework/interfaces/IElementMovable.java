/*
 * Position contract for element views: x and y read and written as floats.
 */
package com.dorvania.framework.interfaces;

public interface IElementMovable {
    void setX(float x);

    void setY(float y);

    float getX();

    float getY();
}
