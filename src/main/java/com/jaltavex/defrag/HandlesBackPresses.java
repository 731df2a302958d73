/*
 * Single-method callback for back presses that returns a boolean outcome.
 */
package com.jaltavex.defrag;

public interface HandlesBackPresses {
    boolean onBackPressed();
}
