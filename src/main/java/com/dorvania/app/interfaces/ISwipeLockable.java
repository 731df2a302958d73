/*
 * Declares one switch that turns swiping on or off for an implementer.
 */
package com.dorvania.app.interfaces;

public interface ISwipeLockable {
    void setIsSwipeEnabled(boolean isSwipeEnabled);
}
