/*
 * Read-only width and height as floats; IElementResizable adds the setters.
 */
package com.dorvania.framework.interfaces;

public interface IElementWithSize {
    float getWidth();

    float getHeight();
}
