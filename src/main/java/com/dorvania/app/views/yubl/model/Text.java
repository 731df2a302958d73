package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Text element allowing access to the properties of the element.
 */
public interface Text {

    @NonNull
    String text ();

    /**
     * Nullable, unlike text(), so callers must handle a missing font.
     */
    @Nullable
    String fontName ();

}
