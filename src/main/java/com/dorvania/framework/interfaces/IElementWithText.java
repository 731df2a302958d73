/*
 * Text element contract: font family, a read-only font size, text and background colors as ints, a
 * plain label, and a Spannable rich label.
 */
package com.dorvania.framework.interfaces;

import android.text.Spannable;

public interface IElementWithText {
    String getFontFamily();

    void setFontFamily(String fontFamily);

    float getFontSize();

    int getColor();

    void setColor(int color);

    int getBackgroundColor();

    void setBackgroundColor(int color);
    
    String getLabel();

    void setLabel(String label);

    Spannable getRichLabel();
}
