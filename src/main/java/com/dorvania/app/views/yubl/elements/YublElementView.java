/*
 * Contract for element views: take an element model and report a shape code.
 */
package com.dorvania.app.views.yubl.elements;

import android.support.annotation.NonNull;

import com.dorvania.app.views.yubl.model.Element;

public interface YublElementView {

    void setElement(@NonNull Element element);

    int getShape();
}
