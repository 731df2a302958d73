/*
 * Declares a single accessor, color, that must return a non-null string.
 */
package com.dorvania.app.views.yubl.model;

import android.support.annotation.NonNull;

public interface ColorElement {
  @NonNull String color();
}
