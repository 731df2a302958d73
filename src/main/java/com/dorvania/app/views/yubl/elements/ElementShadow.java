/*
 * Package-private hook that lets a parent scale an element view's shadow.
 */
package com.dorvania.app.views.yubl.elements;

interface ElementShadow {
    void scaleShadow(final float scale);
}
