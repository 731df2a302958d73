/*
 * Turns touch, tap and long-tap coordinates into a TouchData for each event.
 */
package com.dorvania.framework.interfaces;

import com.dorvania.framework.interaction.TouchData;

public interface ITouchEventHandler {

    TouchData handleTouchEvent(float x, float y);

    TouchData handleLongTapEvent(float x, float y);

    TouchData handleTapEvent(float x, float y);
}
