/*
 * Callback for an input filter that trimmed or rejected text over its limit.
 */
package com.dorvania.app.views.validation;

public interface FilterListener {
    void onLengthExceeded();
}
