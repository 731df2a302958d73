/*
 * Lets an element view's rotation be set and read back as a float.
 */
package com.dorvania.framework.interfaces;

public interface IElementRotatable {
    void setRotation(float rotation);

    float getRotation();
}
