/*
 * A social account as the linked-accounts list uses it: display data, link state and actions.
 */
package com.dorvania.app.settings;

import android.graphics.Bitmap;

public interface ISocialAccount {
    Bitmap getIcon();
    String getTitle();
    String getCallForAction();
    boolean isLinked();

    boolean followAll();

    boolean link();

    boolean unlink();
}
