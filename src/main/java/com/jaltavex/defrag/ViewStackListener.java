/*
 * Single-method callback that receives a non-null TraversingState value.
 */
package com.jaltavex.defrag;

import android.support.annotation.NonNull;

public interface ViewStackListener { void onTraversing(@NonNull TraversingState trState); }
