/*
 * Element holding an android Uri that can be set and read back.
 */
package com.dorvania.framework.interfaces;

import android.net.Uri;

public interface IElementWithUri {
    void setUri(Uri uri);

    Uri getUri();
}
