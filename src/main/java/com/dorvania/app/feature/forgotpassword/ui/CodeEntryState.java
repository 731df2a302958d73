/*
 * Marker for int code-entry states; it is kept only in source and is absent at runtime.
 */
package com.dorvania.app.feature.forgotpassword.ui;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CodeEntryState {
}
