/*
 * Exposes a YublEditText and toggles whether it can take focus.
 */
package com.dorvania.framework.interfaces;

import com.dorvania.framework.views.yubl.components.YublEditText;

public interface ViewWithText {
    void setTextViewFocusable(boolean focusable);

    YublEditText getTextView();
}
