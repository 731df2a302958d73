/*
 * Declares an object that a recycle pool can store, grouped by the non-null type string it
 * reports.
 */
package com.dorvania.app.views.recycler;

import android.support.annotation.NonNull;

public interface Recyclable {

    @NonNull
    String type();
}
