/*
 * A single hook that tells an element view whether it is selected.
 */
package com.dorvania.app.views.yubl.elements;

public interface Selectable {
    void setElementSelected(final boolean selected);
}
