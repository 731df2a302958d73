/*
 * Alpha contract for element views, set and read back as a float.
 */
package com.dorvania.framework.interfaces;

public interface IElementTranslucent {
    void setAlpha(float alpha);

    float getAlpha();
}
