/*
 * Adds width and height setters to the getters from IElementWithSize.
 */
package com.dorvania.framework.interfaces;

public interface IElementResizable extends IElementWithSize {
    void setWidth(float width);

    void setHeight(float height);
}
