package com.dorvania.app.views.yubl.parser;

import android.support.annotation.NonNull;

/**
 * Contract for elements whose background the parser can set from a URL.
 */
public interface YublParserInterface {
    /**
     * Sets the background of this element to the given URL.
     *
     * @param newUrl The URL to set as the background.
     */
    void setBackground(@NonNull String newUrl);
}
